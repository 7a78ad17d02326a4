/*
 * Shows a drop-down menu bar with the account screens in English or Arabic, displays the live hub
 * connection state, and passes language changes and log out to the host through listeners.
 * onAttach stores the context, onCreate reads the saved language and loads the two slide
 * animations, and onCreateView builds the list in that language and wires the buttons, so these
 * lifecycle steps must run in that order. The menu_visible flag links onClick and onItemClick: the
 * menu icon opens or closes the list, and picking any item starts a screen or action and then
 * closes it. The public setters post their view changes to the UI thread.
 */
package com.talnevex.client.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.ContactUsActivity;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.HubHelpers.HubFactory;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.HistoryActivity;
import com.talnevex.client.InviteFriendActivity;
import com.talnevex.client.Model.Info;
import com.talnevex.client.ProfileActivity;
import com.talnevex.client.PromotionActivity;
import com.talnevex.client.R;
import com.talnevex.client.ReservationActivity;
import com.talnevex.client.adapter.Custom_menu_Adapter;

import microsoft.aspnet.signalr.client.ConnectionState;

public class MenuFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,Animation.AnimationListener {
    /**
     * Set in onAttach to the host activity, and later cast back to Activity in the click handlers,
     * so it must be attached before onCreate or any click runs.
     */
    Context mcontext;
    private ListView menu_listView;
    private OnLogOutListner onLogOutListner;
    /**
     * Labels are read by list position. The English and Arabic arrays must keep the same length
     * and order, because onItemClick maps positions 0 to 7 to fixed screens whichever array is
     * shown.
     */
    private static final String[] menu_list_array_en ={"Profile","History","Reservations","Promotions","Contact us","Invite Friend","Share app","Log out"};
    private static final String[] menu_list_array_ar ={"الملف الشخصى","تاريخ الرحلات","قائمة الحجوزات","عروض","اتصل بنا","ادعو صديق","مشاركة","تسجيل الخروج"};
    Custom_menu_Adapter adapter;
    TextView connection_title;
    ImageButton my_cutom_menu,language_btn;
    Animation slideDwon_menu,slideUp_menu;
    /**
     * True while the menu list is open. The menu icon in onClick flips it, and every item click
     * resets it to false.
     */
    boolean menu_visible=false;
    RelativeLayout sliding_menu_list=null;
    Info info=null;
    DatabaseHandler db=null;
    /**
     * Defaults to English until onCreate replaces it with the language stored in the database.
     * Only the exact value "ar" selects the Arabic labels.
     */
    String language="en";
    private View.OnClickListener onClickListener;
    /**
     * Implemented by the host to perform log out when the last menu item is picked. If no listener
     * is set, picking that item only closes the menu.
     */
    public interface OnLogOutListner{
        void onLogout();
    }

    public void setOnLogOutListener(OnLogOutListner onLogOutListner) {
        this.onLogOutListner=onLogOutListner;
    }

    /**
     * The language button's click is passed on unchanged, so the host decides how to switch
     * language.
     */
    public void setOnChangeLanguageListener(View.OnClickListener onClickListener) {
        this.onClickListener=onClickListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mcontext=activity;
    }

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach has set mcontext. The language read here must be ready before
        // onCreateView picks the label array.
        db = new DatabaseHandler(mcontext);
        info = db.getInfo();
        language=info.getLang();
        slideDwon_menu= AnimationUtils.loadAnimation(mcontext,R.anim.sliding_down_menu);
        slideUp_menu=AnimationUtils.loadAnimation(mcontext,R.anim.slide_up);
        // The fragment listens to both animations and tells them apart in onAnimationEnd by object
        // identity.
        slideUp_menu.setAnimationListener(this);
        slideDwon_menu.setAnimationListener(this);

    }
    /**
     * Does nothing once the fragment is detached. Inside the posted task, a null button means the
     * view has not been created yet, so the call is dropped rather than remembered.
     */
    public void  setlanguage_btnEnabled(final boolean enabled){
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(language_btn!=null){
                        language_btn.setEnabled(enabled);
                    }

                }
            });
        }
    }
    /**
     * Same pattern as the language button: the change is posted to the UI thread and ignored when
     * the fragment is detached or before onCreateView.
     */
    public void  setMenu_btnEnabled(final boolean enabled){
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(my_cutom_menu!=null){
                        my_cutom_menu.setEnabled(enabled);
                    }

                }
            });
        }
    }
    /**
     * Only the field changes and is notified. The list view keeps the adapter that onCreateView
     * gave it.
     */
    public void setAdapter(Custom_menu_Adapter adapter)
    {
        this.adapter=adapter;
        this.adapter.notifyDataSetChanged();
    }
    public void setConnection_title(final String title){
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connection_title.setText(title);
                }
            });

        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.custom_menu_fragment,container,false);
         menu_listView=(ListView)v.findViewById(R.id.menu_list_view);
        // For example, a stored language of "ar" shows the Arabic labels, while "en" or any other
        // value shows English.
        if(language.equals("ar")){
            adapter = new Custom_menu_Adapter(mcontext, menu_list_array_ar);
        }else{
            adapter = new Custom_menu_Adapter(mcontext, menu_list_array_en);
        }
        menu_listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        menu_listView.setOnItemClickListener(this);
        sliding_menu_list=(RelativeLayout)v.findViewById(R.id.slide_menu_list);
        my_cutom_menu=(ImageButton)v.findViewById(R.id.menu_icon);
         language_btn=(ImageButton)v.findViewById(R.id.lang_menu_btn);
        language_btn.setOnClickListener(this);
        my_cutom_menu.setOnClickListener(this);
        connection_title=(TextView)v.findViewById(R.id.connection_title);
        // The return value is not used. The static HubFactory.connection is read afterwards, and
        // when it is null the title keeps its text from the layout.
        HubFactory.getInstance(mcontext, SharedPrefHelper.getSharedString(mcontext,"accessToken"));
        if (HubFactory.connection!=null){
            connection_title.setText(getConnectionStateTitle(HubFactory.connection.getState()));
        }
        // The menu icon starts disabled whenever the shared client state is anything other than
        // FREE. setMenu_btnEnabled can enable it later.
        AppStateContext.getInstance(getActivity());
        if(AppStateContext.clientState!=AppStateContext.FREE){
            my_cutom_menu.setEnabled(false);
        }
        return  v;
    }
    /**
     * Reconnecting and any unlisted state show the same text as Connecting, so the user only ever
     * sees three labels.
     */
    private String getConnectionStateTitle(ConnectionState currentState){
        switch (currentState) {
            case Connected:
                return getString(R.string.connected);
            case Disconnected:
                return getString(R.string.disconnected);
            case Connecting:
                return getString(R.string.connecting);
            case Reconnecting:
                return getString(R.string.connecting);
            default:
                return getString(R.string.connecting);
        }
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent, but the ids differ, so one click takes at most one
        // branch.
        if(view.getId()==R.id.lang_menu_btn){
            if(onClickListener!=null){
                onClickListener.onClick(view);
            }
        }
        if(view.getId()==R.id.menu_icon){
            // Opening makes the panel and the list visible and slides the panel down.
            // runOnUiThread runs the task at once when called on the UI thread, as click callbacks
            // are, so the flag flips after the views change.
            if(!menu_visible){
                ((Activity) mcontext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sliding_menu_list.setVisibility(View.VISIBLE);
                        menu_listView.setVisibility(View.VISIBLE);
                        sliding_menu_list.startAnimation(slideDwon_menu);
                    }
                });
                menu_visible=true;

            }else if(menu_visible){
                ((Activity) mcontext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing starts the slide-up on the panel but hides the list immediately,
                        // so only the panel animates out. The panel itself stays VISIBLE.
                        sliding_menu_list.setVisibility(View.VISIBLE);
                        menu_listView.setVisibility(View.VISIBLE);
                        sliding_menu_list.startAnimation(slideUp_menu);
                        menu_listView.setVisibility(View.INVISIBLE);
                    }
                });
                menu_visible=false;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions follow the label arrays. For example, tapping the fourth row (position 3)
        // opens PromotionActivity.
        switch (position){
            case 0:
                //user profile
                Intent prof_intent=new Intent(mcontext, ProfileActivity.class);
                startActivity(prof_intent);
                break;
            case 1:
                //history
                Intent hist_intent=new Intent(mcontext, HistoryActivity.class);
                startActivity(hist_intent);
                break;
            case 2:
                //reservatioin
                Intent reserv_intent=new Intent(mcontext, ReservationActivity.class);
                startActivity(reserv_intent);
                break;
            case 3:
                //Promotin
                Intent promotion_intent=new Intent(mcontext, PromotionActivity.class);
                startActivity(promotion_intent);
                break;
            case 4:
                //Contact Us
                Intent contactUs_intent=new Intent(mcontext, ContactUsActivity.class);
                startActivity(contactUs_intent);
                break;
            case 5:
                //Invite frind
                Intent invite_intent=new Intent(mcontext, InviteFriendActivity.class);
                startActivity(invite_intent);
                break;
            case 6:
                // sharing App
               Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://share.example/taxi-app";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Taxi App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                break;
            case 7:
                //Log Out
                if(onLogOutListner!=null){
                    onLogOutListner.onLogout();

                }
                break;

        }
        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sliding_menu_list.setVisibility(View.VISIBLE);
                menu_listView.setVisibility(View.VISIBLE);
                sliding_menu_list.startAnimation(slideUp_menu);
                menu_listView.setVisibility(View.INVISIBLE);
            }
        });
        menu_visible=false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation==slideUp_menu){

        }else if(animation==slideDwon_menu){

        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
