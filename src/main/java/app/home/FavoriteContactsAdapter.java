/*
 * A list adapter for choosing favorite contacts. allContacts holds the full list, filteredContacts
 * the rows shown after filter, and selectedContacts the chosen set obtained from
 * FavoriteContactController. getView binds each row's name and checkbox, and every checkbox change
 * comes back to onCheckedChanged, which adds or removes the contact and caps the selection at 12,
 * telling listeners when the cap blocks a check. filter must run after allContacts is filled,
 * since the shown rows are rebuilt only there.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.favoritecontacts.FavoriteContactController;
import app.notification.DataManager;
import app.sync.AppListManager;

import com.hp.controller.MainService;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FavoriteContactsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * These listeners receive MAX_CONTACTS_REACHED each time a check is refused because the cap is
     * already reached.
     */
    public ArrayList<ContactLimitListener> listeners = new ArrayList<>();
    public MainService mainService;
    public List<FavoriteListDto> filteredContacts = new ArrayList<>();
    public String query;
    public DataManager repository;
    /**
     * getView tests rows against this list, and onCheckedChanged changes it. contains and remove
     * match by the DTO's equals.
     */
    public ArrayList<FavoriteListDto> selectedContacts;
    public ArrayList<FavoriteListDto> allContacts = new ArrayList<>();

    public enum ContactLimitEvent {
        MAX_CONTACTS_REACHED
    }

    public interface ContactLimitListener {
        void onLimitReached(ContactLimitEvent contactLimitEvent);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable across filtering.
        return i;
    }

    public FavoriteContactsAdapter(MainService mainService) {
        this.repository = AppListManager.getInstance(mainService.getApplicationContext()).listenerStore;
        this.mainService = mainService;
        this.selectedContacts = FavoriteContactController.getInstance(mainService).getFavoriteContacts();
    }

    /**
     * Rebuilds filteredContacts from allContacts. A null or empty query shows every contact;
     * otherwise the match is a case-insensitive substring test on the name in the default locale,
     * for example "an" matches both "Anna" and "Brian".
     */
    public void filter(String str) {
        this.filteredContacts.clear();
        if (str == null || str.isEmpty()) {
            this.query = null;
            this.filteredContacts.addAll(this.allContacts);
        } else {
            this.query = str.toLowerCase(Locale.getDefault());
            Iterator<FavoriteListDto> it = this.allContacts.iterator();
            while (it.hasNext()) {
                FavoriteListDto next = it.next();
                if (next.getName().toLowerCase(Locale.getDefault()).contains(this.query)) {
                    this.filteredContacts.add(next);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.filteredContacts.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.filteredContacts.get(i);
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = view;
        if (view == null) {
            view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notification_detail, viewGroup, false);
        }
        FavoriteListDto favoriteListDto = this.filteredContacts.get(i);
        TextView textView = (TextView) view2.findViewById(R.id.textview_name);
        if (textView != null) {
            textView.setText(favoriteListDto.getName());
            textView.setTag(favoriteListDto.getName());
        }
        CheckBox checkBox = (CheckBox) view2.findViewById(R.id.checkbox_enable);
        if (checkBox != null) {
            // The listener is detached before setChecked, so restoring a recycled row's state does
            // not fire onCheckedChanged and alter the selection. It is reattached afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setTag(favoriteListDto);
            checkBox.setChecked(Boolean.valueOf(this.selectedContacts.contains(favoriteListDto)));
            checkBox.setOnCheckedChangeListener(this);
        }
        return view2;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FavoriteListDto favoriteListDto;
        // This is the cap of 12: with 12 or more selected, a new check is reverted and listeners
        // are told, while unchecking is never blocked. The revert re-enters this method with
        // isChecked false and removes the tagged contact, which was never added, so the list is
        // unchanged.
        if (isChecked && this.selectedContacts.size() >= 12) {
            compoundButton.setChecked(false);
            Iterator<ContactLimitListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onLimitReached(ContactLimitEvent.MAX_CONTACTS_REACHED);
            }
        } else if ((favoriteListDto = (FavoriteListDto) compoundButton.getTag()) == null) {
        } else {
            if (isChecked) {
                // This guard keeps the same contact from being added twice when a row is checked
                // again.
                if (this.selectedContacts.contains(favoriteListDto)) {
                    return;
                }
                this.selectedContacts.add(favoriteListDto);
                return;
            }
            this.selectedContacts.remove(favoriteListDto);
        }
    }
}
