package com.torrezo.universal_consultant;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class body extends AppCompatActivity {

    public static office ofice;
    public static lang lng;
    public static Calendar caln;
    public static int user_tasks_count = 0;
    public static TreeMap<String, task> usertasks = new TreeMap<String, task>();
    public static TreeMap<String, task> new_usertasks = new TreeMap<String, task>();

    String srch = "";
    EditText srchtext;
    View srchbut;
    TabLayout tabLayout;
    TabLayout tabLayout2;
    RecyclerView recycleView, recycleView2, recycleView3;
    boolean relist = false, relistphases = false, relisttasks = false;
    View bck_button;
    sync_round svc = new sync_round();
    Context ct;
    TreeMap<String, bmsg> unread_msgs = new TreeMap<String, bmsg>();
    TreeMap<String, bmsg> new_msgs = new TreeMap<String, bmsg>();
    TreeMap<String, note> deleted_notes = new TreeMap<String, note>();

    // what is shown: "home", "projects", "project", "phase", "appointment", "tasks", "task", "notes", "note", "users", "user", "user_chat"
    String screen = "home";
    String user_setting = "";
    boolean login_told = false;
    boolean tabs_building = false;
    StringBuilder received = new StringBuilder();
    tcp_service service;
    Handler handler = new Handler(Looper.getMainLooper());
    _file pending_open;
    int pending_kind = -1;
    String pending_name = "", pending_index = "", pending_brief = "", pending_meeting = "";
    long last_index = 0;
    static final int PICK_FILE = 7;
    static final String SEP = "~|~";
    static final String crLf = "\r\n";

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without Data is ignored.
            String data = intent.getStringExtra("Data");
            if (data != null) get_chunk(data);
        }
    };

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof tcp_service.MyBinder) service = ((tcp_service.MyBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ct = this;
        String pth = getFilesDir().getPath();
        ofice = null;
        // The office saved in office.pmf is restored. Any read or cast failure starts a new
        // office.
        try (FileInputStream file = new FileInputStream(new File(pth, "office.pmf"));
             ObjectInputStream in = new ObjectInputStream(file)) {
            ofice = (office) in.readObject();
        } catch (Exception ex) {
            ofice = null;
        }
        if (ofice == null) ofice = new office();
        // pth is always reset to this install's files directory, whatever was saved.
        ofice.pth = pth;
        if (getIntent().getStringExtra("server") != null) ofice.server = getIntent().getStringExtra("server");
        String u = getIntent().getStringExtra("user");
        // A different user name from the intent selects the known user with that name. Otherwise a
        // user with only the name is used until set_user matches it by name.
        if (u != null && !u.equals(ofice.cur_user.username)) {
            ofice.cur_user = new user();
            ofice.cur_user.username = u;
            for (user usr : ofice.users.values()) if (u.equals(usr.username)) ofice.cur_user = usr;
        }
        user_setting = ofice.cur_user.username;
        lng = new lang();
        lng.load_defaults(ofice.lng);
        setContentView(R.layout.body);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout2 = findViewById(R.id.tabLayout2);
        srchtext = findViewById(R.id.srchtext);
        srchbut = findViewById(R.id.srchbut);
        recycleView = findViewById(R.id.recycleView);
        recycleView2 = findViewById(R.id.recycleView2);
        recycleView3 = findViewById(R.id.recycleView3);
        recycleView2.setLayoutManager(new LinearLayoutManager(this));
        recycleView3.setLayoutManager(new LinearLayoutManager(this));
        srchbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srch = srchtext.getText().toString().toLowerCase();
                redraw();
            }
        });
        String[] sections = {lng.lng[0], lng.lng[2], lng.lng[3], lng.lng[4], lng.lng[93]};
        for (String s : sections) tabLayout2.addTab(tabLayout2.newTab().setText(s));
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!tabs_building) show_section(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!tabs_building) show_section(tab.getPosition());
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!tabs_building) sub_tab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // These are set before the service is started and bound, so they are in place when it
        // starts.
        tcp_service.server = ofice.server;
        tcp_service.user_name = user_setting;
        tcp_service.user_index = ofice.cur_user.index;
        tcp_service.ct = getApplicationContext();
        // Only senders holding the package's ".permission.SYNC" reach get_chunk.
        registerReceiver(receiver, new IntentFilter("com.truiton.broadcast.string"), getPackageName() + ".permission.SYNC", null);
        Intent svc_intent = new Intent(this, tcp_service.class);
        startService(svc_intent);
        bindService(svc_intent, connection, Context.BIND_AUTO_CREATE);
        ofice.save_me();
        // Polling starts 300 ms after creation. connect_check retries every 500 ms until
        // connected, then runs one sync round.
        handler.postDelayed(connect_check, 300);
        // Section 4 is home. It is selected with the listeners held off, and show_home draws it.
        set_section_tab(4);
        show_home();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(connect_check);
        // Failures to unregister or unbind are ignored so super.onDestroy still runs.
        try {
            unregisterReceiver(receiver);
            unbindService(connection);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    // asks for a sync once the connection service is connected
    Runnable connect_check = new Runnable() {
        @Override
        public void run() {
            if (connected()) svc.execute();
            else handler.postDelayed(this, 500);
        }
    };

    boolean connected() {
        try {
            return tcp_service.mTcpClient != null && tcp_service.mTcpClient.state();
        } catch (Exception ex) {
            return false;
        }
    }

    boolean signed_in() {
        // cur_user.index must not be null here.
        return ofice.cur_user.job_index != null && !ofice.cur_user.index.equals("");
    }

    // ---------------------------------------------------------------- sections, tabs and menu

    void set_section_tab(int section) {
        // tabs_building keeps the tab listeners from redrawing during selections made in code.
        tabs_building = true;
        tabLayout2.selectTab(tabLayout2.getTabAt(section));
        tabs_building = false;
    }

    void set_sub_tabs(String[] titles, int selected) {
        tabs_building = true;
        tabLayout.removeAllTabs();
        // Tabs are added unselected so that the one selection below is the only one.
        for (String s : titles) tabLayout.addTab(tabLayout.newTab().setText(s), false);
        tabLayout.setVisibility(titles.length == 0 ? View.GONE : View.VISIBLE);
        // The selection is clamped to the last tab. Selected 4 with two titles picks tab 1.
        if (titles.length > 0) tabLayout.selectTab(tabLayout.getTabAt(Math.min(selected, titles.length - 1)));
        tabs_building = false;
    }

    void show_section(int section) {
        bck_button = null;
        if (section == 0) {
            ofice.cur_project = "";
            show_projects(false);
        } else if (section == 1) show_users();
        else if (section == 2) show_tasks();
        else if (section == 3) show_notes();
        else show_home();
    }

    void sub_tab(int position) {
        // On the project list, the sub-tab sets the list mode.
        if (screen.equals("projects") && ofice.cur_project.equals("")) {
            ofice.pro_list_mode = position;
            show_projects(false);
        } else if (screen.equals("projects") || screen.equals("project") || screen.equals("phase") || screen.equals("appointment")) {
            // the sub-tabs make the checks that the project's cards make
            if (position > 0 && (position < 3 ? ofice.cur_user.prev_pro_data : ofice.cur_user.prev_meet) == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9) {
                // This is a refusal. Positions 1 and 2 need prev_pro_data, and 3 and 4 need
                // prev_meet, unless job_index is 9 or more. The tabs are rebuilt on the current
                // mode so the selection goes back.
                msg(lng.lng[214]);
                set_sub_tabs(project_tabs(), ofice.show_mode);
                return;
            }
            ofice.show_mode = position;
            ofice.cur_phase = "";
            show_project(ofice, this, this);
        } else if (screen.equals("users")) {
            ofice.user_list_mode = position;
            show_users();
        } else if (screen.equals("tasks")) {
            ofice.task_list_mode = position;
            show_tasks();
        }
        ofice.save_me();
    }

    public void set_tab(int main, int sub, office of, Context cx, body bb) {
        set_section_tab(main);
        ofice.show_mode = sub;
        set_sub_tabs(project_tabs(), sub);
    }

    String[] project_tabs() {
        return new String[]{lng.lng[5], lng.lng[6], lng.lng[105], lng.lng[107], lng.lng[108]};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are grouped by hundreds: 100 sort, 201 and up sizes, 301 all branches and 302
        // and up each branch, 401 all kinds and 402 and up each type, 500 the dialog.
        // onOptionsItemSelected decodes them by range.
        menu.add(0, 100, 0, "Sort");
        SubMenu size = menu.addSubMenu(0, 200, 1, lng.lng[1] + " / " + lng.lng[202]);
        for (int i = 0; i < lng.filter_pro_sizekinds.size(); i++) size.add(0, 201 + i, i, lng.filter_pro_sizekinds.get(i));
        SubMenu branches = menu.addSubMenu(0, 300, 2, lng.lng[119]);
        branches.add(0, 301, 0, lng.lng[120]);
        int i = 1;
        for (branch br : ofice.branches.values()) branches.add(0, 301 + i++, i, br.str);
        SubMenu kinds = menu.addSubMenu(0, 400, 3, lng.lng[88]);
        kinds.add(0, 401, 0, lng.filter_pro_kinds.get(0));
        i = 1;
        for (pro_type pt : ofice.pro_types.values()) kinds.add(0, 401 + i++, i, pt.en_name);
        menu.add(0, 500, 4, lng.lng[208]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 100) {
            // startsWith groups list and detail screens, so "user", "users" and "user_chat" share
            // one sort counter.
            if (screen.startsWith("user")) {
                ofice.usort++;
                ofice.arrange_users();
            } else if (screen.startsWith("task")) {
                ofice.tsort++;
                ofice.arrange_tasks();
            } else if (screen.startsWith("note")) {
                ofice.nsort++;
                ofice.arrange_notes();
            } else {
                ofice.psort++;
                ofice.arrange_projects();
            }
        } else if (id > 200 && id < 300) {
            ofice.pro_size_mode = id - 201;
        } else if (id > 300 && id < 400) {
            // id - 302 finds the branch by position, which relies on ofice.branches iterating in
            // the order it had when the menu was built.
            ofice.cur_branch = id == 301 ? "" : ofice.branches.values().toArray(new branch[0])[id - 302].index;
        } else if (id > 400 && id < 500) {
            ofice.pro_filter_mode = id - 401;
            // The raw offset is kept as the filter mode, and 0 means all kinds.
            ofice.cur_pro_kind = id == 401 ? "" : ofice.pro_types.values().toArray(new pro_type[0])[id - 402].index;
        } else if (id == 500) {
            new test_dialog(this, this, ofice, null, new phase[0], lng).show();
            return true;
        } else return super.onOptionsItemSelected(item);
        ofice.save_me();
        redraw();
        return true;
    }

    void redraw() {
        try {
            switch (screen) {
                case "projects": show_projects(false); break;
                case "project": show_project(ofice, this, this); break;
                case "phase": show_phase(ofice, this, this); break;
                case "appointment": show_appointment(ofice, this, this); break;
                case "tasks": show_tasks(); break;
                case "task": show_task(ofice, this, this); break;
                case "notes": show_notes(); break;
                case "note": show_note(ofice, this, this); break;
                case "users": show_users(); break;
                case "user": show_user(ofice, this, this); break;
                case "user_chat": show_user_chat(ofice, this, this); break;
                default: show_home();
            }
        } catch (Exception ex) {
            show_home();
        }
    }

    void set_list(RecyclerView.Adapter adapter) {
        set_list(adapter, new LinearLayoutManager(this));
    }

    void set_list(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        // The side panels are hidden here, and show_beside shows them again afterwards.
        recycleView3.setVisibility(View.GONE);
        recycleView2.setVisibility(View.GONE);
        recycleView.setLayoutManager(manager);
        // Not signed in, a null adapter and an empty list all show empty_adapter.
        if (!signed_in() || adapter == null || adapter.getItemCount() == 0) adapter = new empty_adapter(this, this, lng, ofice);
        recycleView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // A visible back button on the current screen takes the back press first.
        if (bck_button != null && bck_button.getVisibility() == View.VISIBLE && bck_button.isShown()) {
            bck_button.callOnClick();
            return;
        }
        bck_button = null;
        switch (screen) {
            case "phase":
                relistphases = false;
                ofice.cur_phase = "";
                ofice.show_mode = 0;
                set_sub_tabs(project_tabs(), 0);
                grid_phases(ofice, this, this, false, ofice.ex_phase_position);
                break;
            case "appointment":
                show_project(ofice, this, this);
                break;
            case "project":
                // In the stage grid, back goes up one level. ex_phase becomes the parent's
                // phs_index, and "0" means the top level.
                if (ofice.show_mode == 0 && !ofice.ex_phase.equals("")) {
                    phase parent = ofice.projects.get(ofice.cur_project).phases.get(ofice.ex_phase);
                    ofice.ex_phase = parent == null || parent.phs_index.equals("0") ? "" : parent.phs_index;
                    grid_phases(ofice, this, this, false, 0);
                } else show_projects(false);
                break;
            case "projects":
                // From one project's users, back returns to the project list. Only from the list
                // itself does the activity close.
                if (!ofice.cur_project.equals("")) {
                    ofice.cur_project = "";
                    relist = false;
                    show_projects(false);
                } else super.onBackPressed();
                break;
            case "task":
                relisttasks = false;
                show_tasks();
                break;
            case "note":
                relist = false;
                show_notes();
                break;
            case "user":
            case "user_chat":
                show_users();
                break;
            default:
                super.onBackPressed();
        }
        ofice.save_me();
    }

    // ---------------------------------------------------------------- screens

    void show_home() {
        screen = "home";
        set_sub_tabs(new String[0], 0);
        count_user_items();
        set_list(new news_adapter(ofice, this, this, lng));
    }

    public void show_projects(boolean b) {
        screen = "projects";
        if (!signed_in()) {
            set_sub_tabs(new String[0], 0);
            set_list(null);
            return;
        }
        // A current project that is not in ofice is cleared.
        if (ofice.cur_project.equals("") || !ofice.projects.containsKey(ofice.cur_project)) {
            ofice.cur_project = "";
            set_sub_tabs(new String[]{lng.lng[0], lng.lng[8]}, ofice.pro_list_mode);
            set_list(new rc_adapter(this, ofice, lng, this));
        } else {
            set_sub_tabs(new String[0], 0);
            set_list(new proj_user_adapter(this, ofice, lng, this));
        }
    }

    public void show_project(office of, Context cx, body bb) {
        project prj = ofice.projects.get(ofice.cur_project);
        if (prj == null) {
            show_projects(false);
            return;
        }
        screen = "project";
        set_sub_tabs(project_tabs(), ofice.show_mode);
        if (ofice.show_mode == 0) grid_phases(ofice, cx, bb, false, 0);
        else if (ofice.show_mode == 1) set_list(new Pro_info_adapter(this, prj, this, lng, ofice));
        else if (ofice.show_mode == 2) set_list(new pro_file_adapter(ofice, this, this, lng));
        else {
            // Modes 3 and 4 show meeting kinds 0 and 1.
            ofice.meeting_kind_mode = ofice.show_mode - 3;
            set_list(new meeting_adapter(ofice, this, this, lng));
        }
    }

    public void grid_phases(office of, Context cx, body bb, boolean changed, int position) {
        screen = "project";
        ofice.show_mode = 0;
        ofice.cur_phase = "";
        // A current project must exist here.
        project prj = ofice.projects.get(ofice.cur_project);
        prj.lock_phases(ofice.cur_user);
        // a stage with no sub-stages, or not in the project, shows its parent's level
        phase ex;
        while (!ofice.ex_phase.equals("") && ((ex = prj.phases.get(ofice.ex_phase)) == null || ex.phases == null || String.join("", ex.phases).equals("")))
            ofice.ex_phase = ex == null || ex.phs_index.equals("0") ? "" : ex.phs_index;
        set_list(new phase_adapter(this, ofice, this, this, lng), new GridLayoutManager(this, 2));
        // The list scrolls back to the card that was opened.
        recycleView.scrollToPosition(position);
    }

    public void show_phase(office of, Context cx, body bb) {
        project prj = ofice.projects.get(ofice.cur_project);
        if (prj == null || !prj.phases.containsKey(ofice.cur_phase)) {
            show_project(ofice, this, this);
            return;
        }
        screen = "phase";
        prj.lock_phases(ofice.cur_user);
        set_list(new phas_file_adapter(ofice, this, this, lng));
        show_beside(new phase_info_adapter(this, this, lng, ofice), new chat_adapter(ofice, this, this, lng));
    }

    // an info card in recycleView3 and a chat in recycleView2, beside the list in recycleView
    void show_beside(RecyclerView.Adapter info, RecyclerView.Adapter chat) {
        recycleView3.setVisibility(View.VISIBLE);
        recycleView3.setAdapter(info);
        recycleView2.setVisibility(chat == null ? View.GONE : View.VISIBLE);
        recycleView2.setAdapter(chat);
    }

    public void show_phaselist() {
        phase phs = ofice.projects.get(ofice.cur_project).phases.get(ofice.cur_phase);
        String[] items = new String[phs.vars.length];
        // vals may be shorter than vars. Missing values show as empty.
        for (int i = 0; i < items.length; i++) items[i] = phs.vars[i] + " : " + (i < phs.vals.length ? phs.vals[i] : "");
        new AlertDialog.Builder(this).setTitle(lng.lng[145]).setItems(items, null).setPositiveButton(lng.lng[89], null).show();
    }

    // the responsible users of the next stages are chosen in test_dialog, then the stage is checked
    public void check_next_phase_user(final phase phs, final project prj, final int position, final int caller) {
        ArrayList<phase> next = new ArrayList<phase>();
        for (phase p : prj.phases.values())
            if (p.strt2end.length > 0 && p.strt2end[0].equals(phs.index) && "".equals(p.user_id)) next.add(p);
        final test_dialog dialog = new test_dialog(this, this, ofice, prj, next.toArray(new phase[0]), lng);
        dialog.is_complete = true;
        dialog.show();
        dialog.ok_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialog.is_all_set()) {
                    msg(lng.lng[121]);
                    return;
                }
                dialog.hide();
                for (phase p : dialog.phases) {
                    p.cupdate = new Date();
                    upload_phase(p, prj, false, false);
                }
                // Every unchecked stage that lists this stage in phs_parents is checked together
                // with it.
                for (phase p : prj.phases.values())
                    if (!p.check && p.phs_parents != null && java.util.Arrays.asList(p.phs_parents).contains(phs.index)) {
                        p.d_ate = new Date();
                        p.check = true;
                        p.add_check_event(ofice);
                        p.get_period(prj);
                        p.cupdate = new Date();
                        upload_phase(p, prj, false, false);
                    }
                // The stage itself is sent last, after its next stages and children, with the
                // project delay recomputed.
                phs.d_ate = new Date();
                phs.check = true;
                phs.add_check_event(ofice);
                phs.get_period(prj);
                phs.cupdate = new Date();
                prj.cupdate = new Date();
                prj.is_delay();
                relist = true;
                relistphases = true;
                upload_phase(phs, prj, false, true);
                // Caller 0 returns to the grid at the card's position. Any other caller returns to
                // the stage screen.
                if (caller == 0) grid_phases(ofice, body.this, body.this, true, position);
                else show_phase(ofice, body.this, body.this);
            }
        });
    }

    public void show_appointment(office of, Context cx, body bb) {
        project prj = ofice.projects.get(ofice.cur_project);
        if (prj == null || !prj.appointments.containsKey(ofice.cur_appointment)) {
            show_project(ofice, this, this);
            return;
        }
        screen = "appointment";
        appointment met = prj.appointments.get(ofice.cur_appointment);
        // A meeting's folder is made the first time it is shown.
        if (!prj.folders.containsKey(met.index)) prj.get_meet_folder(met);
        set_list(new meet_file_adapter(ofice, this, this, lng));
        show_beside(new meet_info_adapter(this, this, lng, ofice), null);
    }

    void show_tasks() {
        screen = "tasks";
        set_sub_tabs(new String[]{lng.lng[10], lng.lng[11]}, ofice.task_list_mode);
        set_list(signed_in() ? new task_adapter(this, ofice, this) : null);
    }

    public void show_task(office of, Context cx, body bb) {
        task tsk = ofice.tasks.get(ofice.cur_task);
        if (tsk == null) {
            show_tasks();
            return;
        }
        screen = "task";
        // Opening a task marks it seen and takes it off the new tasks.
        tsk.alerted = true;
        new_usertasks.remove(tsk.index);
        set_sub_tabs(new String[0], 0);
        set_list(new task_file_adapter(ofice, this, this, lng));
        show_beside(new task_info_adapter(this, this, lng, ofice), new task_chat_adapter(ofice, this, this, lng));
    }

    void show_notes() {
        screen = "notes";
        set_sub_tabs(new String[0], 0);
        set_list(signed_in() ? new note_adapter(this, ofice, this) : null);
    }

    public void show_note(office of, Context cx, body bb) {
        if (!ofice.notes.containsKey(ofice.cur_note)) {
            show_notes();
            return;
        }
        screen = "note";
        set_list(new note_info_adapter(this, this, lng, ofice));
    }

    public void delete_note(String index) {
        // The note is removed here and sent with del 1. If the send fails, upload_note keeps it
        // for the next sync round.
        note nte = ofice.notes.remove(index);
        if (nte != null) {
            nte.del = 1;
            nte.cupdate = new Date();
            upload_note(nte, false);
        }
        show_notes();
    }

    void show_users() {
        screen = "users";
        count_user_items();
        set_sub_tabs(new String[]{lng.lng[206], lng.lng[207]}, ofice.user_list_mode);
        set_list(signed_in() ? new user_adapter(this, ofice, this, lng) : null);
    }

    public void show_user(office of, Context cx, body bb) {
        screen = "user";
        set_sub_tabs(new String[0], 0);
        set_list(new user_info_adapter(this, this, lng, ofice));
    }

    public void show_user_chat(office of, Context cx, body bb) {
        screen = "user_chat";
        set_sub_tabs(new String[0], 0);
        TreeMap<String, bmsg> msgs = new TreeMap<String, bmsg>();
        String me = ofice.cur_user.index, other = ofice.cuser.index;
        for (bmsg m : ofice.msgs.values()) {
            // The chat holds messages in both directions between cur_user and cuser.
            if ((m.sender_id.equals(me) && other.equals(m.reciever_id)) || (m.sender_id.equals(other) && me.equals(m.reciever_id))) msgs.put(m.index, m);
            // Incoming unread messages are marked read when shown and dropped from both counters,
            // and then saved.
            if (m.sender_id.equals(other) && me.equals(m.reciever_id) && !m.read) {
                m.read = true;
                unread_msgs.remove(m.index);
                new_msgs.remove(m.index);
            }
        }
        ofice.save_me();
        chat_user_adapter adapter = new chat_user_adapter(ofice, msgs);
        adapter.context = this;
        adapter.host = this;
        adapter.lng = lng;
        set_list(adapter);
        // The view scrolls to the last message in key order.
        if (adapter.getItemCount() > 0) recycleView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void show_web() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://consultant.example/")));
    }

    public void open_map_url(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void msg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---------------------------------------------------------------- counters and feed

    // the signed-in user's tasks and unread messages, as the home feed and the user list count them
    void count_user_items() {
        // All counters are rebuilt from scratch on each call.
        user_tasks_count = 0;
        usertasks = new TreeMap<String, task>();
        new_usertasks = new TreeMap<String, task>();
        unread_msgs = new TreeMap<String, bmsg>();
        String me = ofice.cur_user.index;
        for (task tsk : ofice.tasks.values()) {
            if (!me.equals(tsk.user_id)) continue;
            user_tasks_count++;
            // A task without d_ate is open, and an open task not yet alerted counts as new.
            if (tsk.d_ate == null) {
                usertasks.put(tsk.index, tsk);
                if (!tsk.alerted) new_usertasks.put(tsk.index, tsk);
            }
        }
        for (bmsg m : ofice.msgs.values()) if (me.equals(m.reciever_id) && !m.read) unread_msgs.put(m.index, m);
    }

    // {all, temporary, archive, mine}
    public int[] get_pros_count(String s) {
        int[] count = new int[4];
        String me = ofice.cur_user.index;
        for (project prj : ofice.projects.values()) {
            // A user with job_index "9" counts only the projects they own.
            if ("9".equals(ofice.cur_user.job_index) && !me.equals(prj.owner)) continue;
            count[0]++;
            if (prj.is_archive == 2) count[1]++;
            if (prj.is_archive == 1) count[2]++;
            // Brief projects count by brief_users. Other projects count by the stages given to the
            // user.
            if (prj.is_breif ? prj.brief_users.contains(me) : prj.get_user_phase(me, true).length > 0) count[3]++;
        }
        return count;
    }

    public String get_event_string(event eve) {
        // A non-empty tsk_index makes this a task event, which changes the check and uncheck
        // texts.
        boolean of_task = !eve.tsk_index.equals("");
        int text;
        switch (eve.kind) {
            case "check": text = of_task ? 151 : 166; break;
            case "uncheck": text = of_task ? 152 : 167; break;
            case "in_progress": text = 162; break;
            case "non_progress": text = 163; break;
            case "in_hold": text = 164; break;
            case "non_hold": text = 165; break;
            case "return": text = 159; break;
            case "phas_add_comment": text = 174; break;
            case "phas_del_comment": text = 175; break;
            case "phas_add_file": text = 168; break;
            case "phas_del_file": text = 169; break;
            case "phas_user": text = 161; break;
            case "project_add_file": text = 193; break;
            case "project_del_file": text = 194; break;
            case "project_add_appoint": text = 188; break;
            case "project_del_appoint": text = 189; break;
            case "project_check_appoint": text = 195; break;
            case "project_uncheck_appoint": text = 196; break;
            case "task_add_file": text = 153; break;
            case "task_del_file": text = 154; break;
            case "task_add_comment": text = 157; break;
            case "task_del_comment": text = 158; break;
            // Unknown kinds show their raw kind text.
            default: text = -1;
        }
        user usr = ofice.users.get(eve.user_id);
        // Also sets eve.user_name. An unknown user gets the lng[122] text.
        eve.user_name = usr == null ? lng.lng[122] : usr.str;
        String vars = eve.vars;
        String where = "";
        project prj = ofice.projects.get(eve.pro_index);
        if (of_task) {
            task tsk = ofice.tasks.get(eve.tsk_index);
            where = lng.lng[201] + ": " + (tsk == null ? eve.tsk_index : tsk.str);
        } else if (prj != null) {
            where = lng.lng[199] + ": " + prj.str;
            phase phs = prj.phases.get(eve.phs_index);
            if (phs != null) where += " - " + lng.lng[200] + ": " + phs.get_str(ofice.lng);
            // Appointment events carry the appointment index in vars, which is replaced by its
            // name when known.
            if (eve.kind.contains("appoint") && prj.appointments.containsKey(vars)) vars = prj.appointments.get(vars).str;
        }
        // The result reads "name : text (vars)", followed by a line with the task or project and
        // stage.
        return eve.user_name + " : " + (text < 0 ? eve.kind : lng.lng[text]) + (vars.equals("") ? "" : " (" + vars + ")")
                + (where.equals("") ? "" : "\n" + where);
    }

    // ---------------------------------------------------------------- files and folders

    public String get_index() {
        // Counts seconds, not milliseconds, from a fixed offset.
        long now = (new Date().getTime() - 1577836800000L) / 1000;
        // Strictly increasing within this activity. Two calls in the same second with now 5000
        // give "5000" and then "5001", and a clock that moves back still gives last_index + 1.
        last_index = Math.max(now, last_index + 1);
        return String.valueOf(last_index);
    }

    public void open_folder(f_older fld) {
        if (screen.equals("task")) {
            ofice.tasks.get(ofice.cur_task).cur_folder = fld.index;
            show_task(ofice, this, this);
        } else {
            ofice.projects.get(ofice.cur_project).phases.get(ofice.cur_phase).cur_folder = fld.index;
            show_phase(ofice, this, this);
        }
        ofice.save_me();
    }

    public void open_pro_folder(f_older fld) {
        ofice.projects.get(ofice.cur_project).cur_folder = fld.index;
        ofice.save_me();
        show_project(ofice, this, this);
    }

    public void open_meet_folder(f_older fld) {
        ofice.projects.get(ofice.cur_project).appointments.get(ofice.cur_appointment).cur_folder = fld.index;
        ofice.save_me();
        show_appointment(ofice, this, this);
    }

    // picks a file (the result comes to onActivityResult) for 0 the stage, 1 the project or the meeting shown, 2 the task
    public void upload_file(int kind, String name, String index) {
        pending_kind = kind;
        pending_name = name;
        pending_index = index;
        // The meeting is recorded at pick time because the screen may change before the result
        // comes back.
        pending_meeting = screen.equals("appointment") ? ofice.cur_appointment : "";
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        startActivityForResult(pick, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and results with nothing pending are ignored.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null || pending_kind < 0) return;
        try {
            add_file(data.getData(), pending_kind);
        } catch (Exception ex) {
            msg(String.valueOf(ex.getMessage()));
        }
        // Reset even after a failure, so a later result is not applied to this pick.
        pending_kind = -1;
    }

    void add_file(Uri uri, int kind) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        _file fle = new _file();
        // A given pending_index puts the file under that index. An empty one makes a new index.
        fle.index = pending_index.equals("") ? get_index() : pending_index;
        String shown = uri.getLastPathSegment();
        android.database.Cursor c = getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
        // The provider's display name is preferred over the last path segment whenever it has one.
        if (c != null && c.moveToFirst() && c.getString(0) != null) shown = c.getString(0);
        if (c != null) c.close();
        fle.str = pending_name.equals("") ? shown : pending_name;
        // ext keeps the dot. "plan.v2.pdf" gives ".pdf", and a name without a dot gives "".
        fle.ext = fle.str.contains(".") ? fle.str.substring(fle.str.lastIndexOf(".")) : "";
        // Characters outside A-Z, a-z, 0-9, ".", "_" and "-" become "_", and the index prefix
        // keeps names apart. Index "5001" and "my plan.pdf" give "5001_my_plan.pdf".
        fle.up_filename = fle.index + "_" + fle.str.replaceAll("[^A-Za-z0-9._-]", "_");
        fle.addby = ofice.cur_user.index;
        fle.lupdate = mysqldate(new Date());
        // The local copy is written before sending, so open_file finds it without a download.
        FileOutputStream out = new FileOutputStream(new File(ofice.pth, fle.up_filename));
        out.write(bytes.toByteArray());
        out.close();
        // NO_WRAP keeps the whole content on one protocol line.
        send("upload_file", fle.up_filename, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        project prj = ofice.projects.get(ofice.cur_project);
        if (kind == 0) {
            phase phs = prj.phases.get(ofice.cur_phase);
            fle.folder = phs.cur_folder;
            fle.pro_index = prj.index;
            fle.phs_index = phs.index;
            phs.files.put(fle.index, fle);
            phs.add_file_event(ofice, 0, fle.index, fle.str);
            phs.cupdate = new Date();
            upload_phase(phs, prj, false, true);
            show_phase(ofice, this, this);
        } else if (kind == 1) {
            fle.pro_index = prj.index;
            // A pending_index ending in "_" names an existing project file. With the "_" stripped,
            // for example "5001_" looks up "5001", and the new file takes that file's folder and
            // notice "1".
            _file signed = prj.files.get(pending_index.replaceAll("_$", ""));
            if (!pending_meeting.equals("")) fle.folder = prj.appointments.get(pending_meeting).cur_folder;
            else fle.folder = signed != null ? signed.folder : prj.cur_folder;
            if (signed != null) fle.notice = "1";
            prj.files.put(fle.index, fle);
            prj.add_file_event(ofice, 0, fle.index, fle.str);
            prj.cupdate = new Date();
            upload_prj_files(prj, false);
            if (pending_meeting.equals("")) show_project(ofice, this, this);
            else show_appointment(ofice, this, this);
        } else {
            task tsk = ofice.tasks.get(ofice.cur_task);
            fle.folder = tsk.cur_folder;
            fle.tsk_index = tsk.index;
            tsk.files.put(fle.index, fle);
            tsk.add_file_event(ofice, 0, fle.index, fle.str);
            tsk.cupdate = new Date();
            upload_task(tsk, false);
            show_task(ofice, this, this);
        }
    }

    // opens the local copy, first fetching it from the server when it is missing or a re-download is asked
    public void open_file(_file fle, boolean b, boolean redownload) {
        File local = new File(ofice.pth, fle.up_filename);
        // The request is sent and the method returns. get_line opens the file when the matching
        // download arrives.
        if (!local.exists() || redownload) {
            pending_open = fle;
            send("download", fle.up_filename);
            return;
        }
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fle.ext.replace(".", "").toLowerCase());
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".files" and must match the FileProvider declared
        // in the manifest.
        view.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".files", local), type == null ? "*/*" : type);
        // The viewer app needs read permission on the content URI.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(view);
    }

    public void set_file_to_image(_file fle, ImageView img) {
        File local = new File(ofice.pth, fle.up_filename);
        if (fle.is_image() && local.exists()) img.setImageBitmap(BitmapFactory.decodeFile(local.getPath()));
        else img.setImageResource(fle.get_file_icon());
    }

    // ---------------------------------------------------------------- sending and receiving

    // one line to the server: [0] user index /* [1] serial /* [2] user name /* [3] device /* [4] command /* [5..] arguments
    boolean send(String command, String... args) {
        // Returns false without sending when not connected. The upload callers then leave cupdate
        // set, so sync_round sends again later.
        if (!connected()) return false;
        StringBuilder line = new StringBuilder(ofice.cur_user.index + "/*" + ofice.serial + "/*" + user_setting + "/*Android/*" + command);
        for (String a : args) line.append("/*").append(a);
        tcp_service.mTcpClient.sendMessage(line.toString());
        return true;
    }

    static String encode(String s) {
        return Base64.encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8);
    }

    boolean upload(String table, String key, String record) {
        return send("upload", table, key, encode(record));
    }

    // TcpClient hands over chunks of up to 2024 characters: keep them until a line is complete
    void get_chunk(String data) {
        received.append(data);
        int end;
        boolean changed = false;
        while ((end = received.indexOf("\n")) >= 0) {
            // Carriage returns are dropped so lines ending in crLf parse the same as lines ending
            // in "\n".
            String line = received.substring(0, end).replace("\r", "");
            received.delete(0, end + 1);
            // A line that throws is dropped on its own, and the remaining lines of the chunk are
            // still applied.
            try {
                changed |= get_line(line);
            } catch (Exception ex) {
            }
        }
        // Saving, the menu rebuild and the redraw run once per chunk, and only when a sync record
        // was applied.
        if (changed) {
            // login_told limits this message to once per activity.
            if (!signed_in() && ofice.users.size() > 0 && !login_told) {
                msg(lng.lng[91]);
                login_told = true;
            }
            ofice.save_me();
            invalidateOptionsMenu();
            redraw();
        }
    }

    boolean get_line(String line) throws Exception {
        // The -1 limit keeps trailing empty fields, so empty arguments still count toward the
        // length checks below.
        String[] dts = line.split("/\\*", -1);
        // Fewer than six fields means there is no command with an argument, so the line is
        // ignored.
        if (dts.length < 6) return false;
        // Sync layout: [5] table, [6] key, [7] cursor, [8] Base64 record, so nine fields are
        // needed.
        if (dts[4].equals("sync") && dts.length > 8) {
            apply_record(dts[5], dts[6], decode(dts[8]));
            // The cursor only moves forward, and the "0" prefix makes an empty sync_index parse as
            // 0. For example, sync_index "120" and [7] "115" keeps "120".
            if (Long.parseLong(dts[7]) > Long.parseLong("0" + ofice.sync_index)) ofice.sync_index = dts[7];
            return true;
        }
        // Download layout: [5] file name, [6] Base64 content.
        if (dts[4].equals("download")) {
            byte[] bytes = Base64.decode(dts[6], Base64.NO_WRAP);
            // Empty content means the server has no copy. The pending open for that name is
            // dropped so a later download does not open the file unasked.
            if (bytes.length == 0) {
                if (pending_open != null && pending_open.up_filename.equals(dts[5])) pending_open = null;
                msg("File Not Uploaded Yet!!");
                return false;
            }
            File dest = new File(ofice.pth, dts[5]);
            // The file is written only when its canonical path lies inside the files directory, so
            // a name such as "../x" is refused.
            if (!dest.getCanonicalPath().startsWith(new File(ofice.pth).getCanonicalPath() + File.separator)) return false;
            FileOutputStream out = new FileOutputStream(dest);
            out.write(bytes);
            out.close();
            // Only the file that open_file asked for is opened. Other downloads are just stored.
            if (pending_open != null && pending_open.up_filename.equals(dts[5])) {
                _file fle = pending_open;
                pending_open = null;
                open_file(fle, true, false);
            }
        }
        // Writing a file changes nothing in ofice, so no save or redraw is asked for.
        return false;
    }

    static String mysqldate(Date d) {
        // null becomes the fixed string "0001-01-01 00:00:00". Locale.US keeps the digits ASCII.
        if (d == null) return "0001-01-01 00:00:00";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    static String join(String sep, Object... parts) {
        StringBuilder s = new StringBuilder();
        // null parts become empty, so join(",", "a", null, "b") gives "a,,b".
        for (int i = 0; i < parts.length; i++) s.append(i == 0 ? "" : sep).append(parts[i] == null ? "" : parts[i]);
        return s.toString();
    }

    // a project travels as its columns and the pieces its own parsers read, joined by SEP
    String project_record(project prj) {
        String months = "";
        // Months are joined by "_", so [1, 3] becomes "1_3". Events are joined by "!^!".
        for (Integer m : prj.smonths) months += (months.equals("") ? "" : "_") + m;
        String events = "";
        for (event eve : prj.events.values()) events += (events.equals("") ? "" : "!^!") + eve.get_mysql_data();
        // The "^^" piece follows the order set_br_data reads. Booleans travel as "true" or
        // "false", and finance is cut to an int.
        String br = join("^^", prj.br_index, "x_" + prj.type_index, prj.phases_count, (int) prj.finance, mysqldate(prj.finance_date),
                prj.area, prj.plot_nr, mysqldate(prj.plot_date), prj.plot_nr2, months, prj.is_archive == 1, prj.is_temp == 1,
                prj.arch_index, prj.size_, prj.ref_nr, events, !prj.limit_direction, prj.lndmrk.get_mysql_data());
        // The field order must match the f[0] to f[15] reads in set_project.
        return join(SEP, prj.index, prj.str, prj.owner, mysqldate(prj.d_ate), prj.address, prj.size_kind, prj.status, prj.is_breif,
                prj.brief_users, br, join("^^", prj.cont_name, prj.cont_adress, prj.cont_phone, prj.cont_email),
                prj.contra.get_sql_data(), prj.get_files(), prj.get_appointments(), prj.addby, prj.finished_phases_count);
    }

    void set_project(String rec) throws Exception {
        // The -1 limit keeps trailing empty fields. The record must have all 16 fields that
        // project_record writes.
        String[] f = rec.split(java.util.regex.Pattern.quote(SEP), -1);
        project prj = ofice.projects.get(f[0]);
        // A known project is updated in place, so its stages and local state are kept.
        if (prj == null) prj = new project();
        prj.index = f[0];
        prj.str = f[1];
        prj.owner = f[2];
        prj.d_ate = prj.get_local_time(null, f[3]);
        prj.address = f[4];
        prj.size_kind = Integer.parseInt(f[5]);
        prj.status = f[6];
        // A project stays brief only while it has no stages.
        prj.is_breif = Boolean.parseBoolean(f[7]) && prj.phases.size() == 0;
        prj.brief_users = f[8];
        prj.set_br_data(f[9]);
        prj.set_cont_sql(f[10]);
        prj.set_contra_sql(f[11], ofice.ddate);
        prj.setfiles(f[12]);
        // The files get the project index that their own record leaves out.
        for (_file fle : prj.files.values()) fle.pro_index = prj.index;
        prj.set_appointments(f[13]);
        prj.addby = f[14];
        prj.finished_phases_count = Integer.parseInt(f[15]);
        // A record from the server is not marked changed, so sync_round does not send it back.
        prj.cupdate = null;
        ofice.projects.put(prj.index, prj);
    }

    // a user travels as its columns and the ## piece that set_sql_email reads, joined by SEP
    String user_record(user usr) {
        // The order must match set_sql_email, and the empty part holds its place.
        String email = join("##", usr.email, usr.job, usr.previ, usr.prev_add_project, usr.prev_setusr, usr.prev_edit_stage,
                usr.prev_archive_clients, usr.prev_pro_data, usr.prev_tasks, usr.get_msgs(), usr.location, "", usr.contra.get_sql_data(),
                usr.ar_str, usr.job_title, usr.job_title_ar, usr.prev_aprove_stages, usr.prev_account, usr.forward_to, usr.prev_phases,
                usr.prev_projs, usr.prev_meet, usr.prev_mats, usr.prev_prof, usr.prev_orders, usr.prev_users, usr.prev_clnts,
                usr.prev_contra, usr.prev_prov, usr.prev_cars, usr.prev_docs, usr.prev_msgs, usr.prev_reports);
        return join(SEP, usr.index, usr.str, usr.username, usr.phone, usr.job_index, usr.br_index, usr.img_index, usr.active,
                usr.address, usr.online, mysqldate(usr.lonline), email);
    }

    void set_user(String rec) {
        String[] f = rec.split(java.util.regex.Pattern.quote(SEP), -1);
        user usr = new user();
        usr.index = f[0];
        usr.str = f[1];
        usr.username = f[2];
        usr.phone = f[3];
        usr.job_index = f[4];
        usr.br_index = f[5];
        usr.img_index = f[6];
        // Any text but "true", in any case, reads as false.
        usr.active = Boolean.parseBoolean(f[7]);
        usr.address = f[8];
        // A value that is not an integer throws before the user is stored, and get_chunk then
        // drops the line.
        usr.online = Integer.valueOf(f[9]);
        usr.lonline = usr.get_local_time(null, f[10]);
        usr.set_sql_email(f[11]);
        ofice.users.put(usr.index, usr);
        // The record becomes cur_user when it has the current index or, while no one is signed in,
        // the user name given at start.
        if (usr.index.equals(ofice.cur_user.index) || (!signed_in() && usr.username.equals(user_setting))) {
            if (!signed_in()) msg(lng.lng[87]);
            ofice.cur_user = usr;
            tcp_service.user_index = usr.index;
        }
    }

    // records from the server go through the classes' own parsers into ofice
    void apply_record(String table, String key, String rec) throws Exception {
        switch (table) {
            case "user":
                set_user(rec);
                break;
            case "branch": {
                String[] f = rec.split(java.util.regex.Pattern.quote(SEP), -1);
                branch br = new branch();
                br.index = f[0];
                br.str = f[1];
                ofice.branches.put(br.index, br);
                break;
            }
            case "pro_type": {
                pro_type pt = new pro_type();
                pt.set_sql_data(rec);
                ofice.pro_types.put(pt.index, pt);
                break;
            }
            case "payment": {
                payment pay = new payment();
                pay.set_sql_date(rec);
                ofice.payments.put(pay.index, pay);
                break;
            }
            case "project":
                set_project(rec);
                break;
            case "phase": {
                // The key is "project,stage". Stages of a project not in ofice are ignored.
                String[] k = key.split(",", -1);
                project prj = ofice.projects.get(k[0]);
                if (prj == null) break;
                phase old = prj.phases.get(k[1]);
                phase phs = new phase();
                phs.index = k[1];
                phs.pro_index = k[0];
                phs.setsqldata(rec, ofice.ddate, prj);
                // A project that receives a stage is no longer brief.
                prj.is_breif = false;
                if (old != null) {
                    phs.cur_folder = old.cur_folder;
                    // alerted carries over only while the responsible user stays the same, so a
                    // reassigned stage is notified again.
                    phs.alerted = old.alerted && phs.user_id.equals(old.user_id);
                }
                notify_phases(prj);
                // This is the answer to bring_brief_project. Its project is opened on the projects
                // section, and get_chunk redraws it.
                if (pending_brief.equals(prj.index)) {
                    pending_brief = "";
                    ofice.cur_project = prj.index;
                    set_section_tab(0);
                    screen = "projects";
                }
                break;
            }
            case "task": {
                task tsk = new task();
                tsk.set_sql_data(rec, ofice.ddate);
                task old = ofice.tasks.get(tsk.index);
                // cur_folder and alerted exist only on this device and are kept across server
                // updates.
                if (old != null) {
                    tsk.cur_folder = old.cur_folder;
                    tsk.alerted = old.alerted;
                }
                ofice.tasks.put(tsk.index, tsk);
                break;
            }
            case "note": {
                note nte = new note();
                nte.set_sql_data(rec);
                String[] f = rec.split("%/%", -1);
                // Field 5 set to "1" marks a deleted note, which is removed here instead of
                // stored.
                if (f.length > 5 && f[5].equals("1")) ofice.notes.remove(nte.index);
                else ofice.notes.put(nte.index, nte);
                break;
            }
            case "msg": {
                // The limit of 3 lets the message data itself contain "%/%".
                String[] f = rec.split("%/%", 3);
                bmsg msg = new bmsg();
                msg.set_mysql_data(f[2]);
                msg.reciever_id = f[0];
                msg.Del = Integer.valueOf(f[1]);
                bmsg old = ofice.msgs.get(msg.index);
                // A deleted message is also taken off both counters.
                if (msg.Del == 1) {
                    ofice.msgs.remove(msg.index);
                    unread_msgs.remove(msg.index);
                    new_msgs.remove(msg.index);
                    break;
                }
                if (old != null) {
                    // read and alerted exist only on this device and are kept across server
                    // updates.
                    msg.read = old.read;
                    msg.alerted = old.alerted;
                }
                ofice.msgs.put(msg.index, msg);
                // Each incoming unread message is notified once. alerted stops a repeat on the
                // next sync.
                if (msg.reciever_id.equals(ofice.cur_user.index) && !msg.read && !msg.alerted) {
                    msg.alerted = true;
                    new_msgs.put(msg.index, msg);
                    user sender = ofice.users.get(msg.sender_id);
                    notify_user(sender == null ? lng.lng[2] : sender.str, msg.txt);
                }
                break;
            }
            case "event": {
                // The limit of 4 lets the event data itself contain "%/%".
                String[] f = rec.split("%/%", 4);
                event eve = new event();
                eve.set_mysql_data(f[3]);
                eve.pro_index = f[0];
                eve.phs_index = f[1];
                eve.tsk_index = f[2];
                eve.all_strings = get_event_string(eve);
                ofice.events.put(event_key(eve), eve);
                break;
            }
        }
    }

    // a stage newly given to the signed-in user is notified once
    void notify_phases(project prj) {
        if (!signed_in()) return;
        // get_new_user_phase gives the stages newly assigned to the user. Each is marked alerted
        // when notified.
        for (phase phs : prj.get_new_user_phase(ofice.cur_user.index)) {
            phs.alerted = true;
            notify_user(prj.str, phs.get_str(ofice.lng));
        }
    }

    void notify_user(String header, String content) {
        // The id is a hash of header and content, so the same text replaces its earlier alert. No
        // alert is shown while the service is unbound.
        if (service != null) service.send_notify(header, content, ofice, (header + content).hashCode());
    }

    // a feed event record carries the project, stage and task its own format leaves out
    void upload_events(TreeMap<String, event> events, String pro_index, String phs_index, String tsk_index) {
        if (events == null) return;
        for (event eve : events.values()) {
            eve.pro_index = pro_index;
            eve.phs_index = phs_index;
            eve.tsk_index = tsk_index;
            // Events with an empty index, or already known by event_key, are skipped, so each is
            // sent once.
            if (eve.index.equals("") || ofice.events.containsKey(event_key(eve))) continue;
            eve.all_strings = get_event_string(eve);
            ofice.events.put(event_key(eve), eve);
            upload_event(eve);
        }
    }

    // a feed event is known by its project, stage, task and index together
    static String event_key(event eve) {
        return join(",", eve.pro_index, eve.phs_index, eve.tsk_index, eve.index);
    }

    void upload_event(event eve) {
        // A failed send leaves cupdate set, so sync_round sends the event again.
        eve.cupdate = upload("event", event_key(eve), join("%/%", eve.pro_index, eve.phs_index, eve.tsk_index, eve.get_mysql_data())) ? null : new Date();
    }

    public void upload_phase(phase phs, project prj, boolean b, boolean b2) {
        upload_events(phs.events, prj.index, phs.index, "");
        if (upload("phase", prj.index + "," + phs.index, phs.get_sql_data(prj))) phs.cupdate = null;
        ofice.save_me();
    }

    public void upload_prj_files(project prj, boolean b) {
        upload_events(prj.events, prj.index, "", "");
        if (upload("project", prj.index, project_record(prj))) {
            prj.cupdate = null;
            prj.upload_files = false;
        }
        ofice.save_me();
    }

    public void upload_task(task tsk, boolean b) {
        upload_events(tsk.events, tsk.pro_index, "", tsk.index);
        if (upload("task", tsk.index, tsk.get_sql_data())) tsk.cupdate = null;
        ofice.save_me();
    }

    public void upload_note(note nte, boolean b) {
        if (upload("note", nte.index, nte.get_sql_data() + "%/%" + nte.del)) nte.cupdate = null;
        // A deleted note that could not be sent is no longer in ofice.notes, so only deleted_notes
        // keeps it for the retry. That map lives in this activity only.
        if (nte.del == 1 && nte.cupdate != null) deleted_notes.put(nte.index, nte);
        ofice.save_me();
    }

    public void upload_msg(bmsg msg, boolean b) {
        if (upload("msg", msg.index, join("%/%", msg.reciever_id, msg.Del, msg.get_mysql_data()))) msg.cupdate = null;
        ofice.save_me();
        if (screen.equals("user_chat")) show_user_chat(ofice, this, this);
    }

    public void upload_user(user usr, boolean b) {
        if (upload("user", usr.index, user_record(usr))) usr.cupdate = null;
        ofice.save_me();
    }

    public void bring_brief_project(String index) {
        pending_brief = index;
        send("bring_brief_project", index);
    }

    // sends what is still marked changed and asks the server for what is newer than the cursor
    class sync_round {
        void execute() {
            if (!connected()) return;
            // Local changes go out before the "sync" request, so the records that come back are
            // applied on top of them.
            for (project prj : ofice.projects.values()) {
                for (phase phs : prj.phases.values()) if (phs.cupdate != null) upload_phase(phs, prj, false, true);
                if (prj.cupdate != null || prj.upload_files) upload_prj_files(prj, false);
            }
            for (task tsk : ofice.tasks.values()) if (tsk.cupdate != null) upload_task(tsk, false);
            for (note nte : ofice.notes.values()) if (nte.cupdate != null) upload_note(nte, false);
            // Iterates over a copy because upload_note puts a note back into deleted_notes when
            // its send fails.
            for (note nte : new ArrayList<note>(deleted_notes.values())) {
                deleted_notes.remove(nte.index);
                upload_note(nte, false);
            }
            for (event eve : ofice.events.values()) if (eve.cupdate != null) upload_event(eve);
            for (user usr : ofice.users.values()) if (usr.cupdate != null) upload_user(usr, false);
            for (bmsg msg : ofice.msgs.values()) if (msg.cupdate != null) upload_msg(msg, false);
            // Sent last. It asks for the records newer than the saved cursor.
            send("sync", ofice.sync_index);
        }
    }
}
