/*
 * Backs a two-section list of an account's users and pending invitations, drawn as staggered
 * hexagon tiles. loadUserSummary fetches a summary. SummaryObserver then runs on the main thread:
 * it replaces the users (owners first) and the invitations, notifies the single registered
 * DataSetObserver and forwards the summary to summarySubject. The section methods
 * (getSectionCount, getCountForSection, bindHeaderView, bindItemView) drive the display, and
 * section 0 ends with an extra tile for adding a user. Taps become AccessEvent values on the
 * getEvents stream: tapping a row reveals its delete button, which emits a discard, and the add
 * tile emits an add.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AccountUserSummary;
import io.drarino.sdk.client.drarino.models.InvitationDetails;
import io.drarino.sdk.client.drarino.models.SimpleUser;
import io.drarino.sdk.client.drarino.models.Token;
import io.drarino.sdk.utils.ErrorReporter;
import io.drarino.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class UserListAdapter implements Adapter
{
    private Context context;
    /**
     * Holds a single observer; registering replaces any earlier one, and unregistering clears it
     * whatever argument is passed.
     */
    private DataSetObserver observer;
    private Subscription subscription;
    /**
     * Created lazily by loadUserSummary and set to null once a load completes or fails, so the
     * next load hands out a fresh subject.
     */
    private PublishSubject<AccountUserSummary> summarySubject;
    private Vector<SimpleUser> users = new Vector<SimpleUser>();
    private Vector<Invitation> invitations = new Vector<Invitation>();
    private int lastPosition = -1;
    private PublishSubject<AccessEvent> eventSubject = PublishSubject.create();

    public UserListAdapter(Context context)
    {
        super();

        this.context = context;
    }

    private Context getContext()
    {
        return context;
    }

    private SummaryObserver summaryObserver = new SummaryObserver();

    /**
     * The row whose delete button was revealed last, so the next tap can hide it again.
     */
    private View selectedView;

    /**
     * Hides the previously revealed delete button, then shows this row's button unless the row is
     * an owner; invitation rows carry a null user tag and always show it.
     */
    private View.OnClickListener toggleDeleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (selectedView != null)
            {
                ViewHolder viewHolder = (ViewHolder)selectedView.getTag();

                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            selectedView = view;

            ViewHolder viewHolder = (ViewHolder)view.getTag();
            // bindItemView stores the model on the delete button rather than the row, so the row
            // listener reads it from there.
            SimpleUser user = (SimpleUser)viewHolder.deleteButton.getTag(R.id.tag_user);

            boolean visible = true;

            if (user != null)
            {
                visible = !user.userAccountAccess.privileges.owner; // Hide delete for owner
            }

            if (visible)
            {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The user tag is checked first. bindItemView nulls it on invitation rows, so a recycled
     * view's old user cannot win over its invitation. Either case emits USER_DISCARD carrying the
     * matching model.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            SimpleUser user = (SimpleUser)view.getTag(R.id.tag_user);

            if (user != null)
            {
                eventSubject.onNext(new AccessEvent(AccessEventType.USER_DISCARD, user));
            }
            else
            {
                Invitation invitation = (Invitation)view.getTag(R.id.tag_invite);

                if (invitation != null)
                {
                    eventSubject.onNext(new AccessEvent(AccessEventType.USER_DISCARD, invitation));
                }
            }
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            eventSubject.onNext(new AccessEvent(AccessEventType.USER_ADD));
        }
    };

    /**
     * Section 0 counts one more than the users for the add tile, e.g. 3 users give 4. Section 1
     * counts invitations, and any other section gives 0.
     */
    public int getCountForSection(int section)
    {
        int count = 0;

        switch (section)
        {
            case 0:
                count = users.size() + 1; // Extra for add unit
                break;

            case 1:
                count = invitations.size();
                break;
        }

        return count;
    }

    /**
     * Each tile overlaps the one above, and odd positions shift right, which produces the zigzag
     * of hexagons.
     */
    public View bindItemView(int section, int position, View view, ViewGroup parent)
    {
        int userVisibility = View.VISIBLE;
        int userBackgroundId;
        int userIconId;
        int userTextId;
        String userName;

        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_user, parent, false);

            ViewHolder holder = new ViewHolder();

            ButterKnife.bind(holder, view);

            holder.deleteButton.setOnClickListener(deleteClickListener);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        // Figure out position
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts dp to pixels: every row but the first gets a -25dp top margin, and odd rows an
        // extra 55dp left margin, e.g. position 3 gets both and position 0 neither.
        float verticalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25F, displayMetrics);
        float horizontalOffset = 0F;

        if ((position & 1) != 0)
        {
            horizontalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55F, displayMetrics);
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        float topMargin = position == 0 ? 0 : -verticalOffset;

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams
            (
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            );
        layoutParams.setMargins(0, (int)topMargin, 0, 0);

        view.setLayoutParams(layoutParams);

        // Position hex
        LinearLayout.LayoutParams hexLayoutParams = (LinearLayout.LayoutParams)holder.userHexContainer.getLayoutParams();
        // Builds new params that copy the top, right and bottom margins and the gravity but
        // replace the left margin, so a recycled row never keeps an earlier offset.
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams
            (
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            );
        newParams.setMargins((int)horizontalOffset,
            hexLayoutParams.topMargin,
            hexLayoutParams.rightMargin,
            hexLayoutParams.bottomMargin);
        newParams.gravity = hexLayoutParams.gravity;

        holder.userHexContainer.setLayoutParams(newParams);

        // Recycled rows may have been the add tile, so its hex click listener is cleared here and
        // set again only in the add-tile branch.
        holder.hexView.setOnClickListener(null);
        holder.hexView.setClickable(false);

        // Defaults to full access; the add tile keeps these but hides them by making userContainer
        // invisible.
        int iconId = R.drawable.share_access_full_icon;
        int stringId = R.string.access_full;

        if (section == 0)
        {
            if (position < users.size())
            {
                userBackgroundId = R.drawable.access_hex_white;

                SimpleUser user = users.get(position);

                userName = user.firstName + " " + user.lastName;

                view.setOnClickListener(toggleDeleteListener);

                // The user and the row are stored on the delete button for deleteClickListener and
                // toggleDeleteListener.
                holder.deleteButton.setTag(R.id.tag_user, user);
                holder.deleteButton.setTag(R.id.tag_view, view);

                // Owners get the master icon on a white hex; everyone else gets full access on a
                // beige hex.
                if (user.userAccountAccess.privileges.owner)
                {
                    iconId = R.drawable.share_access_master_icon;
                    stringId = R.string.access_owner;
                }
                else
                {
                    iconId = R.drawable.share_access_full_icon;
                    userBackgroundId = R.drawable.access_hex_beige;
                    stringId = R.string.access_full;
                }

                userIconId = R.drawable.account_avatar1;
                userTextId = R.id.user_hex;
            }
            else
            {
                // The add tile sits at index users.size(); INVISIBLE keeps the name and access
                // area's space in the layout.
                userName = "";
                userIconId = R.drawable.share_access_add_access_icon;
                userBackgroundId = R.drawable.access_hex_orange;
                holder.hexView.setOnClickListener(addClickListener);
                userVisibility = View.INVISIBLE;
                // Reassigns hexView's id for this tile; the other branches set it back to user_hex
                // when the view is reused.
                userTextId = R.id.user_add_hex;
            }
        }
        else if (section == 1)
        {
            userBackgroundId = R.drawable.access_hex_beige;

            Invitation invitation = invitations.get(position);

            // Falls back to the "unknown email" string when the token parameters failed to parse
            // or the email is null or empty.
            String user = invitation.details != null && invitation.details.targetEmail != null && !invitation.details.targetEmail.isEmpty() ?
                invitation.details.targetEmail : getContext().getString(R.string.invite_email_unknown);

            // Formats the shown text from the email (or its fallback) and the token's
            // credentialId.
            userName = String.format(getContext().getString(R.string.invite_summary_format),
                user, invitation.token.credentialId);

            view.setOnClickListener(toggleDeleteListener);

            // Clears the user tag so deleteClickListener takes the invitation path for this row.
            holder.deleteButton.setTag(R.id.tag_user, null);
            holder.deleteButton.setTag(R.id.tag_invite, invitation);
            holder.deleteButton.setTag(R.id.tag_view, view);

            userIconId = R.drawable.account_avatar1;
            userTextId = R.id.user_hex;
        }
        else
        {
            // Any section other than 0 or 1 gets a blank white tile.
            userBackgroundId = R.drawable.access_hex_white;

            userName = "";
            userIconId = R.drawable.account_avatar1;
            userTextId = R.id.user_hex;
        }

        holder.hexAvatarView.setImageResource(userIconId);
        holder.hexView.setImageResource(userBackgroundId);
        holder.hexView.setId(userTextId);
        holder.userNameText.setText(userName);
        holder.accessIcon.setImageResource(iconId);
        holder.accessText.setText(stringId);
        holder.userContainer.setVisibility(userVisibility);

        return view;
    }

    public View bindHeaderView(int section, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_header_activity, parent, false);
        }

        TextView textView = (TextView)view.findViewById(R.id.activity_header_title);

        if (textView != null)
        {
            // Section 0 gets the users heading; every other section gets the invitations heading.
            int textId = section == 0 ? R.string.user_list_header_users : R.string.user_list_header_invitations;

            textView.setText(textView.getContext().getString(textId));
        }

        return view;
    }


    public Observable<AccessEvent> getEvents()
    {
        return eventSubject;
    }

    /**
     * Cancels any running request before starting a new one. If an earlier load never completed or
     * failed, summarySubject is reused and both callers share one stream.
     */
    public Observable<AccountUserSummary> loadUserSummary(String accountId)
    {
        unsubscribe();

        subscription = DrarinoClient.get().getAccountUserSummary(accountId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(summaryObserver);

        if (summarySubject == null)
        {
            summarySubject = PublishSubject.create();
        }
        return summarySubject;
    }

    public void removeUser(SimpleUser user)
    {
        // indexOf matches with equals, and the list is refreshed only when an entry was actually
        // removed.
        int index = users.indexOf(user);

        if (index >= 0)
        {
            users.remove(index);

            notifyChanged();
        }
    }

    public void removeInvitation(Invitation invitation)
    {
        int index = invitations.indexOf(invitation);

        if (index >= 0)
        {
            invitations.remove(index);

            notifyChanged();
        }
    }

    public void unsubscribe()
    {
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    public int getSectionCount()
    {
        return 2;
    }

    public void notifyChanged()
    {
        if (observer != null)
        {
            observer.onChanged();
        }
    }

    @Override
    public int getCount()
    {
        // Counts users and invitations only, without the add tile that getCountForSection
        // includes.
        return users.size() + invitations.size();
    }

    @Override
    public Object getItem(int position)
    {
        Object item;

        // Positions cover the users first and then the invitations, e.g. with 2 users, position 2
        // is invitations[0].
        if (position < users.size())
        {
            item = users.elementAt(position);
        }
        else
        {
            item = invitations.elementAt(position - users.size());
        }

        return item;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        this.observer = null;
    }

    static class ViewHolder
    {
        @Bind(R.id.user_hex)
        ImageView hexView;

        @Bind(R.id.user_hex_avatar)
        ImageView hexAvatarView;

        @Bind(R.id.user_name_text)
        TextView userNameText;

        @Bind(R.id.user_hex_container)
        ViewGroup userHexContainer;

        @Bind(R.id.user_container)
        View userContainer;

        @Bind(R.id.user_delete)
        View deleteButton;

        @Bind(R.id.user_access_icon)
        ImageView accessIcon;

        @Bind(R.id.user_access_text)
        TextView accessText;
    }

    /**
     * Parses the token's tokenParams JSON into details. On IOException the error is reported and
     * details stays null, which bindItemView handles.
     */
    public static class Invitation
    {
        public Token token;
        public InvitationDetails details;

        public Invitation(Token token)
        {
            this.token = token;

            try
            {
                details = JsonUtils.fromJson(token.tokenParams, InvitationDetails.class);
            }
            catch (IOException exception)
            {
                ErrorReporter.report(exception);
            }
        }
    }

    /**
     * Carries the event type plus at most one of user or invitation; the constructor used leaves
     * the other null.
     */
    public static class AccessEvent
    {
        AccessEvent(AccessEventType type)
        {
            this.type = type;
        }

        AccessEvent(AccessEventType type, SimpleUser user)
        {
            this.type = type;
            this.user = user;
        }

        AccessEvent(AccessEventType type, Invitation invitation)
        {
            this.type = type;
            this.invitation = invitation;
        }

        public AccessEventType type;
        public SimpleUser user;
        public Invitation invitation;
    }

    public enum AccessEventType
    {
        USER_ADD,
        USER_DISCARD,
        INVITE_DISCARD,
    }

    /**
     * Runs on the main thread, as arranged by loadUserSummary, so it can rebuild both lists and
     * notify the observer directly.
     */
    private class SummaryObserver implements Observer<AccountUserSummary>
    {
        public void handleSummary(AccountUserSummary summary)
        {
            users.clear();

            // Replaces the whole user list with the summary's users instead of merging.
            Collections.addAll(UserListAdapter.this.users, summary.users);

            // Owners sort first
            Collections.sort(users, new Comparator<SimpleUser>()
            {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs)
                {
                    int diff;

                    // Owners compare as smaller, so they sort first; Collections.sort is stable,
                    // so each group keeps the server's order.
                    if (rhs.userAccountAccess.privileges.owner == lhs.userAccountAccess.privileges.owner)
                    {
                        diff = 0;
                    }
                    else if (lhs.userAccountAccess.privileges.owner)
                    {
                        diff = -1;
                    }
                    else
                    {
                        diff = 1;
                    }

                    return diff;
                }
            });

            invitations.clear();

            // Each token becomes an Invitation, which parses its parameters on construction.
            for (Token invitation : summary.invitations)
            {
                invitations.add(new Invitation(invitation));
            }

            // The observer is notified before subscribers see the summary, so they observe lists
            // already updated.
            notifyChanged();

            if (summarySubject != null)
            {
                summarySubject.onNext(summary);
            }
        }

        @Override
        public void onCompleted()
        {
            // Clears the request, then completes the subject and drops it so the next load creates
            // a new one.
            subscription = null;

            if (summarySubject != null)
            {
                summarySubject.onCompleted();
                summarySubject = null;
            }
        }

        @Override
        public void onError(Throwable e)
        {
            // Prints the trace, clears the request, and passes the error to the subject before
            // dropping it.
            e.printStackTrace();

            subscription = null;

            if (summarySubject != null)
            {
                summarySubject.onError(e);
                summarySubject = null;
            }
        }

        @Override
        public void onNext(AccountUserSummary summary)
        {
            handleSummary(summary);
        }
    }
}
