/*
 * Reports successful completion by sending ResultCode.SuccessComplete through the DFU controller's
 * sendResult.
 */
package app.ble.control;

import app.status.ResultCode;

public final class SuccessNotifier implements Runnable {

    public final BleDfuController owner;

    public SuccessNotifier(BleDfuController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.sendResult(ResultCode.SuccessComplete);
    }

}
