/*
 * Holds a MainService reference, set at construction, in a public field.
 */
package app.service.listener;

import com.hp.controller.MainService;

public class ServiceHolder {
    public MainService service;

    public ServiceHolder(MainService mainService) {
        this.service = mainService;
    }
}
