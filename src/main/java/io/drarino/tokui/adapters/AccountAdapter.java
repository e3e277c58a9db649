/*
 * Lists a user's account accesses, one row per account, and lets the owner of an account rename it
 * inline. getView recycles rows through a ViewHolder kept as the row's tag, and the same holder is
 * also put in the edit button's and edit field's tags so their listeners can find their row.
 * beginEdit swaps the name label for the edit field and endEdit swaps it back, while editingHolder
 * remembers the open row so endActiveEdit can close it from outside. A confirmed, non-empty name
 * is written into the item and pushed to subscribers of getUpdates.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.tokui.views.DrarinoEditText;

public class AccountAdapter extends ArrayAdapter<UserDetails.AuthUserAccountAccess> {

    /**
     * A PublishSubject, so subscribers see only renames made after they subscribe.
     */
    PublishSubject<UserDetails.AuthUserAccountAccess> updates = PublishSubject.create();
    /**
     * Holder whose edit field is open, or null; beginEdit sets it and every endEdit call clears
     * it.
     */
    ViewHolder editingHolder;

    static class ViewHolder {
        @Bind(R.id.account_icon)
        ImageView accountIcon;
        @Bind(R.id.account_name)
        TextView accountName;
        @Bind(R.id.account_name_edit)
        DrarinoEditText accountNameEdit;
        @Bind(R.id.account_name_edit_button)
        View editNameButton;
        @Bind(R.id.highlight)
        View highlight;

        /**
         * Adapter position last bound to this holder. saveName and beginEdit use it to find the
         * item, and getView compares it to detect a recycled row.
         */
        int position;
    }

    public AccountAdapter(Context ctx) {
        super(ctx, R.layout.listitem_account);
    }

    public Observable<UserDetails.AuthUserAccountAccess> getUpdates() {
        return updates;
    }

    public void endActiveEdit()
    {
        if (editingHolder != null)
            endEdit(editingHolder);
    }

    @Override
    public long getItemId(int position) {
        UserDetails.AuthUserAccountAccess item = getItem(position);
        // Ids come from the account id's hash so that, together with hasStableIds, the list keeps
        // rows matched to accounts across notifyDataSetChanged.
        return item.account.accountId.hashCode();
    }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_account, parent, false);
            holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);

            // Listeners are attached once per inflated row. They read the holder from the view's
            // tag, which getView refreshes on every bind.
            holder.editNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder)view.getTag();
                    beginEdit(holder);
                }
            });

            holder.accountNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (DrarinoEditText.isDone(actionId, keyEvent)) {
                        ViewHolder holder = (ViewHolder)textView.getTag();
                        saveName(holder);
                    }
                    // Returning false leaves the edit text's default handling of the action in
                    // place after saving.
                    return false;
                }
            });

        }

        else
            holder = (ViewHolder) convertView.getTag();

        UserDetails.AuthUserAccountAccess item = (UserDetails.AuthUserAccountAccess)getItem(position);

        int icon;
        int editButtonVisibilty;
        // Only owners get the master icon and a visible rename button, so other accesses cannot
        // start an edit from their row.
        if (item.privileges.owner) {
            icon = R.drawable.share_access_master_icon;
            editButtonVisibilty = View.VISIBLE;
        } else {
            icon = R.drawable.share_access_full_icon;
            editButtonVisibilty = View.GONE;
        }

        // A recycled row that still shows its edit field for another position is closed. endEdit
        // clears editingHolder, so the previous value is put back unless the open edit was this
        // very row. If row A is editing and recycled row B is closed, editingHolder stays A; if B
        // itself was editing, it becomes null.
        if (holder.position != position && holder.accountNameEdit.getVisibility() != View.GONE) {
            ViewHolder active = editingHolder;
            endEdit(holder);
            if (active != holder)
                editingHolder = active;
        }

        holder.accountIcon.setImageResource(icon);
        holder.accountName.setText(item.account.description);
        holder.editNameButton.setVisibility(editButtonVisibilty);
        holder.editNameButton.setTag(holder);
        holder.accountNameEdit.setTag(holder);
        holder.position = position;
        // Highlights the account matching the current session's account id; INVISIBLE keeps the
        // view's space so the row layout does not shift.
        holder.highlight.setVisibility(item.account.accountId.equals(AuthSessionHolder.getInstance().getAccountId()) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * Runs when the edit field reports done. It ends the edit first and then reads the text. An
     * empty entry is dropped and the old name stays shown. Otherwise the item's description is
     * changed in place, published on updates, and the list is redrawn.
     */
    private void saveName(ViewHolder holder)
    {
        endEdit(holder);
        holder.accountName.setVisibility(View.VISIBLE);
        String text = holder.accountNameEdit.getText().toString();

        if (!text.isEmpty()) {
            UserDetails.AuthUserAccountAccess item = (UserDetails.AuthUserAccountAccess)getItem(holder.position);
            holder.accountName.setText(text);
            item.account.description = text;
            updates.onNext(item);
            notifyDataSetChanged();
        }
    }

    private void endEdit(ViewHolder holder)
    {
        holder.accountNameEdit.clearFocus();
        holder.accountName.setVisibility(View.VISIBLE);
        holder.accountNameEdit.setVisibility(View.GONE);
        holder.accountNameEdit.hideKeyboard();
        editingHolder = null;
    }

    /**
     * Acts as a toggle: pressing the rename button while the field is open closes it without
     * saving. Opening the field fills it with the current description, focuses it and shows the
     * keyboard.
     */
    private void beginEdit(ViewHolder holder) {
        UserDetails.AuthUserAccountAccess item = (UserDetails.AuthUserAccountAccess)getItem(holder.position);

        if (holder.accountNameEdit.getVisibility() == View.GONE) {
            editingHolder = holder;
            holder.accountName.setVisibility(View.GONE);
            holder.accountNameEdit.setText(item.account.description);
            holder.accountNameEdit.setVisibility(View.VISIBLE);
            holder.accountNameEdit.requestFocus();
            holder.accountNameEdit.showKeyboard();

        } else
            endEdit(holder);
    }
}
