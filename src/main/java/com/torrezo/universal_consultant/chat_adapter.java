/*
 * Shows the messages of the office's current phase as rows of a RecyclerView chat list. The
 * constructor takes a sorted snapshot of the phase's message map and fixes the row count, so later
 * changes to that map are only seen once a new adapter is built. Each bound row shows the sender's
 * name and avatar, the text, the date and a table of attached files filtered by the current user's
 * job. Click handlers open files or show popup menus that remove a file, remove the whole message
 * or copy its text. Removals change the shared phase, project and office maps, stamp update dates,
 * then call host.upload_phase and host.show_phase to save and redraw.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class chat_adapter extends RecyclerView.Adapter<chat_adapter.MyViewHolder>{

    Context context;
    /**
     * Same map object as cur_phase.msgs; here it only supplies the count taken in the constructor.
     */
    Map<String, bmsg> msgs;
    phase cur_phase;
    project project;
    office office;
    /**
     * Adapter positions index straight into this array, which is filled and sorted once and not
     * refreshed when the phase's map changes.
     */
    bmsg[] sorted_msgs;
    /**
     * msgscount is what getItemCount returns, set once from the map size in the constructor.
     */
    Integer msgscount=0,mode=0;
    /**
     * Supplies image loading, file opening, clipboard, upload and redraw, and serves as the
     * context for every popup menu built here.
     */
    body host;
    phase ex_phase;
    /**
     * Its lng array gives the text shown as the sender name when no user matches a message.
     */
    lang lang;

    /**
     * Resolves the project through office.cur_project and the phase through office.cur_phase, so
     * both must name existing entries before the adapter is built or the following dereferences
     * fail.
     */
    public chat_adapter(office office, Context context,body body,lang lang) {
        this.context = context;
        this.office = office;
        this.project= office.projects.get(office.cur_project);
        this.cur_phase=project.phases.get(office.cur_phase);
        msgs = cur_phase.msgs;
        // Sorting uses bmsg's own ordering; Arrays.sort needs bmsg to be Comparable, otherwise it
        // throws ClassCastException.
        this.sorted_msgs=this.cur_phase.msgs.values().toArray(new bmsg[0]);
        Arrays.sort(sorted_msgs);
        msgscount=msgs.size();
        this.host = body;
        this.lang = lang;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_row,parent,false);

        return new chat_adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The outer catch discards any exception raised while binding, so binding simply stops at
        // the failing step for that row.
        try {
            // A position equal to the message count is one past the last message and gets an
            // invisible row instead of data.
            if (position==msgscount){
                holder.main_phase_layer.setVisibility(View.INVISIBLE);
            }
            else{
                holder.main_phase_layer.setVisibility(View.VISIBLE);
                // Holders are recycled, so file rows added by an earlier binding must be cleared
                // before new ones are added.
                holder.msgfiletable.removeAllViews();
                bmsg msg = this.sorted_msgs[position];
                user usr = this.office.users.get(msg.sender_id);
                // An unknown sender_id yields a null user and the fallback text from
                // lang.lng[122].
                String username = usr == null ? this.lang.lng[122] : usr.str;
                holder.chatuser.setText(username);
                // The avatar is loaded only when the user has an image index present in
                // office.ufiles; in every other case user_img is left untouched.
                if(usr == null || usr.img_index == null || usr.img_index == "" || this.office.ufiles.containsKey(usr.img_index)==false){

                }
                else{
                    _file fle = this.office.ufiles.get(usr.img_index);
                    this.host.set_file_to_image(fle, holder.user_img);
                }
                holder.chattxt.setText(msg.txt);
                // The stored date is formatted through the phase's mysqldate helper.
                holder.chatdate.setText(cur_phase.mysqldate(msg.d_ate));

                // An empty text hides the text view entirely; msg.txt must not be null here, or
                // equals throws and the outer catch ends binding.
                if(msg.txt.equals("")){
                    holder.chattxt.setVisibility(View.GONE);
                }
                else{
                    holder.chattxt.setVisibility(View.VISIBLE);
                }
                // With no attachments the file table is hidden; otherwise one file_row is inflated
                // per attachment that passes the checks below.
                if (msg.files.length == 0) {
                    holder.msgfiletable.setVisibility(View.GONE);
                } else {
                    holder.msgfiletable.setVisibility(View.VISIBLE);
                    float fileCount = msg.files.length;
                    // Collects the attached files whose is_image() is true.
                    ArrayList<_file> fles = new ArrayList<_file>();

                    int ii;
                    // users with job "9" only see files marked with notice "1" or "2"
                    if(this.office.cur_user.job_index.equals("9") == true){
                        // Ids not found in cur_phase.files are skipped by the null check; rows
                        // built in this branch only get a name click, with no popup menu.
                        for (ii = 0; ii <= msg.files.length - 1; ii++) {
                            _file fle = cur_phase.files.get(msg.files[ii]);
                            if(fle != null && (fle.notice.equals("1") || fle.notice.equals("2"))){
                                // Inflated without a parent, so the row takes its layout
                                // parameters when added to the table.
                                TableRow row = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.file_row, null);
                                ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                                ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A null up_filename means the file has not been uploaded,
                                        // so a toast is shown instead of opening it.
                                        if(fle.up_filename != null){
                                            try {
                                                chat_adapter.this.host.open_file(fle,true,false);
                                            }
                                            catch ( Exception ex){
                                                ex.getMessage();
                                            }
                                        }
                                        else{
                                            Toast.makeText(chat_adapter.this.context,"File Not Uploaded Yet!!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                ((ImageView) row.findViewById(R.id.file_img)).setImageResource(this.get_file_icon(fle));
                                if (fle.is_image() == true) {
                                    fles.add(fle);
                                }
                                holder.msgfiletable.addView(row);
                            }
                        }
                    }
                    else{
                        // Empty ids and ids missing from the phase's file map are skipped, so
                        // stale references in msg.files produce no row.
                        for (ii = 0; ii <= msg.files.length - 1; ii++) {
                            if(msg.files[ii].equals("")==false && cur_phase.files.containsKey(msg.files[ii])){
                                _file fle = cur_phase.files.get(msg.files[ii]);
                                TableRow row = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.file_row, null);
                                ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                                ((ImageView) row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupMenu popup = new PopupMenu(chat_adapter.this.host, v);
                                        MenuInflater inflater = popup.getMenuInflater();
                                        inflater.inflate(R.menu.file_menu, popup.getMenu());
                                        popup.getMenu().findItem(R.id.menu_remove_file ).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                try{
                                                    // Removal is refused when the project is archived,
                                                    // or when the phase is locked and the current user
                                                    // is neither its owner nor previ 2; for example a
                                                    // locked phase, a non-owner and previ 1 is refused,
                                                    // while previ 2 is allowed.
                                                    if((chat_adapter.this.office.cur_user.index!= chat_adapter.this.cur_phase.user_id && chat_adapter.this.office.cur_user.previ != 2 && chat_adapter.this.cur_phase.locked == true) || chat_adapter.this.project.is_archive != 0){
                                                        Toast.makeText(chat_adapter.this.context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        chat_adapter.this.cur_phase.files.remove(fle.index);
                                                        // Arrays.asList gives a fixed-size list whose remove
                                                        // throws, so the ids are copied into an ArrayList
                                                        // before removing fle.index and turning it back into
                                                        // an array.
                                                        List<String> list = new ArrayList<String>(Arrays.asList(msg.files));
                                                        list.remove(fle.index);
                                                        msg.files = list.toArray(new String[0]);
                                                        chat_adapter.this.cur_phase.msgs.put(msg.index,msg);
                                                        // Records the removal in the phase's event history
                                                        // before the dates are stamped.
                                                        chat_adapter.this.cur_phase.add_file_event(chat_adapter.this.office,1,fle.index,fle.str);
                                                        // Both phase and project get a fresh update time and
                                                        // are written back into their parent maps so the
                                                        // office holds the changed objects.
                                                        chat_adapter.this.cur_phase.cupdate=new Date();
                                                        chat_adapter.this.project.cupdate=new Date();
                                                        chat_adapter.this.project.phases.put(chat_adapter.this.cur_phase.index,chat_adapter.this.cur_phase);
                                                        chat_adapter.this.office.projects.put(chat_adapter.this.project.index,chat_adapter.this.project);
                                                        // The changed phase is uploaded first, then
                                                        // show_phase redraws, because this adapter's
                                                        // sorted_msgs and msgscount stay as they were at
                                                        // construction.
                                                        chat_adapter.this.host.upload_phase(chat_adapter.this.cur_phase,chat_adapter.this.project,false,true);
                                                        chat_adapter.this.host.show_phase(chat_adapter.this.office,chat_adapter.this.context,chat_adapter.this.host);
                                                        Toast.makeText(chat_adapter.this.context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                catch(Exception ex ){
                                                    ex.getMessage();
                                                }
                                                // Returning false leaves the menu event unconsumed.
                                                return  false;
                                            }
                                        });
                                        popup.getMenu().findItem(R.id.menu_redownload_file ).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                if(fle.up_filename != null){
                                                    try {
                                                        // Unlike a tap on the file name, this passes true as
                                                        // the last argument to open_file.
                                                        chat_adapter.this.host.open_file(fle,true,true);
                                                    }
                                                    catch ( Exception ex){
                                                        ex.getMessage();
                                                    }
                                                }
                                                else{
                                                    Toast.makeText(chat_adapter.this.context,"File Not Uploaded Yet!!",Toast.LENGTH_SHORT).show();
                                                }
                                                return  false;
                                            }
                                        });
                                        popup.show();
                                    }
                                });
                                ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(fle.up_filename != null){
                                            try {
                                                chat_adapter.this.host.open_file(fle, true, false);
                                            }
                                            catch ( Exception ex){
                                                ex.getMessage();
                                            }
                                        }
                                        else{
                                            Toast.makeText(chat_adapter.this.context,"File Not Uploaded Yet!!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                ((ImageView) row.findViewById(R.id.file_img)).setImageResource(this.get_file_icon(fle));
                                if (fle.is_image() == true) {
                                    fles.add(fle);
                                }
                                holder.msgfiletable.addView(row);
                            }
                        }
                    }
                    holder.msgfiletable.requestLayout();
                }
                    // The message-level menu comes from chat_menu: menu_chat removes the whole
                    // message and menu_user_info copies its text.
                    holder.redown_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(chat_adapter.this.host, v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.chat_menu, popup.getMenu());
                            popup.getMenu().findItem(R.id.menu_chat) .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try{
                                        // Same permission rule as file removal: archived projects,
                                        // or locked phases for users who are neither owner nor
                                        // previ 2, are refused.
                                        if((chat_adapter.this.office.cur_user.index != chat_adapter.this.cur_phase.user_id && chat_adapter.this.office.cur_user.previ != 2 && chat_adapter.this.cur_phase.locked == true) || chat_adapter.this.project.is_archive != 0){
                                            Toast.makeText(chat_adapter.this.context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            // The message goes first, then an event with its text
                                            // is logged, then every attached file id is removed
                                            // from the phase's file map so no orphaned files
                                            // remain.
                                            chat_adapter.this.cur_phase.msgs.remove(msg.index);
                                            chat_adapter.this.cur_phase.add_comments_event(chat_adapter.this.office,1,msg.txt);
                                            if(msg.files.length > 0){
                                                Integer ii;
                                                for (ii=0;ii < msg.files.length;ii++){
                                                    chat_adapter.this.cur_phase.files.remove(msg.files[ii]);
                                                }
                                            }
                                            chat_adapter.this.cur_phase.cupdate=new Date();
                                            chat_adapter.this.project.cupdate=new Date();
                                            chat_adapter.this.project.phases.put(chat_adapter.this.cur_phase.index,chat_adapter.this.cur_phase);
                                            chat_adapter.this.office.projects.put(chat_adapter.this.project.index,chat_adapter.this.project);
                                            // As with file removal, the phase is uploaded and then
                                            // redrawn, since this adapter's snapshot does not
                                            // change.
                                            chat_adapter.this.host.upload_phase(chat_adapter.this.cur_phase,chat_adapter.this.project,false,true);
                                            chat_adapter.this.host.show_phase(chat_adapter.this.office,chat_adapter.this.context,chat_adapter.this.host);
                                            Toast.makeText(chat_adapter.this.context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch(Exception ex ){
                                        ex.getMessage();
                                    }
                                    return  false;
                                }
                            });
                            popup.getMenu().findItem(R.id.menu_user_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Copies only the message text through the host's clipboard
                                    // helper and consumes the click by returning true.
                                    chat_adapter.this.host.setClipboard(chat_adapter.this.context,msg.txt);
                                    Toast.makeText(chat_adapter.this.context, "Copied Successfully..", Toast.LENGTH_SHORT).show();
                                    return  true;
                                }
                            });
                            popup.show();
                        }
                    });

                holder.phscolor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // Fixed at construction, so added or removed messages change the count only when a new
        // adapter replaces this one.
        return msgscount;
    }


    /**
     * Maps a file's extension to an icon by exact, case-sensitive match with the leading dot, so
     * ".PNG" or a null ext falls through to R.drawable.file; for example ".docx" gives
     * R.drawable.doc.
     */
    int get_file_icon(_file fle){
        if(fle.ext != null) {
            switch (fle.ext) {
                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".gif":
                case ".bmp":
                    return R.drawable.png;
                case ".mp3":
                case ".wav":
                case ".ogg":
                case "midi":
                    return R.drawable.mp3;
                case ".jsp":
                case ".html":
                case ".htm":
                case ".js":
                case ".php":
                    return R.drawable.html;

                case ".txt":
                case ".c":
                case ".cpp":
                case ".xml":
                case ".py":
                case ".json":
                case ".log":
                    return R.drawable.txt;


                case ".jar":
                case ".zip":
                case ".rar":
                case ".gz":
                    return R.drawable.zip;
                case ".xls":
                case ".xlsx":
                    return R.drawable.xls;
                case ".doc":
                case ".docx":
                    return R.drawable.doc;

                case ".pdf":
                    return R.drawable.pdf;
                case ".ppt":
                case ".pptx":
                    return R.drawable.ppt;
                case ".dwg":
                case "dxf":
                    return R.drawable.dwg;
            }
        }
        return R.drawable.file;
    }

    /**
     * Looks up each row's views once when the row is inflated, so that onBindViewHolder can reuse
     * them on every rebind without calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView chatuser, chatdate, chattxt;
        TableLayout msgfiletable;
        ImageView user_img;
        LinearLayout phscolor, main_phase_layer;
        CardView card;
        ImageView redown_img;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.msgfiletable = (TableLayout) itemView.findViewById(R.id.msgfiletable);
            this.chatuser = (TextView) itemView.findViewById(R.id.chatuser);
            this.chattxt = (TextView) itemView.findViewById(R.id.chattxt);
            this.chatdate = (TextView) itemView.findViewById(R.id.chatdate);
            // The avatar image is bound to the pro_img view and the card to card_pro in chat_row.
            this.user_img = (ImageView) itemView.findViewById(R.id.pro_img);
            this.phscolor = (LinearLayout) itemView.findViewById(R.id.phaseclr);
            this.card = (CardView) itemView.findViewById(R.id.card_pro);
            this.redown_img = (ImageView) itemView.findViewById(R.id.redownload);
            this.main_phase_layer = (LinearLayout) itemView.findViewById(R.id.main_phase_layer);
        }


    }



}
