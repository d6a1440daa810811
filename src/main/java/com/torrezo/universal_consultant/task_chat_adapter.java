/*
 * A RecyclerView adapter for the chat messages of the task named by ofice.cur_task, with one extra
 * blank row after them. The constructor takes a sorted snapshot of the messages and their count.
 * onBindViewHolder fills in the sender, text and date, plus a table of attached files; popup menus
 * on these let the user open or redownload a file, delete a file, delete a message, or copy
 * message text. Each deletion changes tsk in place, stamps cupdate, puts tsk back into
 * ofice.tasks, calls host.upload_task and then host.show_task. sorted_msgs and msgscount are not
 * refreshed by these edits.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class task_chat_adapter extends RecyclerView.Adapter<task_chat_adapter.MyViewHolder>{
    Context context;
    office ofice;
    /**
     * Looked up once in the constructor; every handler below edits this same object.
     */
    task tsk;
    bmsg[] sorted_msgs;
    Map <String,bmsg> msgs;
    /**
     * Fixed at construction; getItemCount and the blank-row test both depend on it.
     */
    Integer msgscount=0,mode=0;
    body host;
    lang lng;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView chatuser,chattxt,chatdate;
        TableLayout msgfiletable;
        ImageView redown_img,user_img;
        LinearLayout main_phase_layer,phscolor;
        CardView card;

        public MyViewHolder(View itemView) {
            super(itemView);
            msgfiletable = (TableLayout) itemView.findViewById(R.id.msgfiletable);
            chatuser = (TextView) itemView.findViewById(R.id.chatuser);
            chattxt = (TextView) itemView.findViewById(R.id.chattxt);
            chatdate= (TextView) itemView.findViewById(R.id.chatdate);
            user_img = (ImageView) itemView.findViewById(R.id.pro_img);
            phscolor = (LinearLayout) itemView.findViewById(R.id.phaseclr);
            card = (CardView) itemView.findViewById(R.id.card_pro);
            redown_img = (ImageView) itemView.findViewById(R.id.redownload);
            main_phase_layer = (LinearLayout) itemView.findViewById(R.id.main_phase_layer);
        }

    }
    public task_chat_adapter(office oficee, Context ct, body bb, lang lngg) {

        context = ct;
        ofice = oficee;
        // If ofice.cur_task is not a key of ofice.tasks, tsk is null and the next line throws a
        // NullPointerException out of the constructor.
        tsk = ofice.tasks.get(ofice.cur_task);
        msgs = tsk.msgs;

        sorted_msgs = tsk.msgs.values().toArray(new bmsg[0]);
        // Sorts by bmsg's natural ordering. Unlike the sort in task_adapter, this one is not
        // wrapped in a try, so a failure here escapes the constructor.
        Arrays.sort(sorted_msgs);

        // Equals sorted_msgs.length; positions 0 to msgscount-1 map directly to sorted_msgs.
        msgscount = msgs.size();
        host = bb;
        lng = lngg;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_row,parent,false);
        return new task_chat_adapter.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try{
            // The extra last position is made INVISIBLE rather than GONE, so it keeps its space
            // below the last message. For example, with 3 messages, position 3 is this blank row.
            if(position==msgscount){
                holder.main_phase_layer.setVisibility(View.INVISIBLE);
            }else {
                holder.main_phase_layer.setVisibility(View.VISIBLE);
                //If the row already contains data remove it
                holder.msgfiletable.removeAllViews();

                // String.valueOf turns a null index into the text "null", so the card is hidden
                // only when index is an actual empty string.
                final String id = String.valueOf(sorted_msgs[position].index);
                final bmsg msg = sorted_msgs[position];

                if (id.equals("")) {
                    holder.card.setVisibility(View.GONE);
                }else {
                    holder.card.setVisibility(View.VISIBLE);
                }
                // A sender missing from ofice.users is shown with the label lng.lng[122] and no
                // photo.
                user usr = ofice.users.get(msg.sender_id);
                String username = usr == null ? lng.lng[122] : usr.str;
                holder.chatuser.setText(username);
                // The photo is set only when the sender has an img_index found in ofice.ufiles.
                // Otherwise the image is cleared, so a recycled row never keeps the previous
                // sender's photo.
                if (usr != null && usr.img_index!=null && usr.img_index != "") {
                    if (ofice.ufiles.containsKey(usr.img_index)) {
                        _file fle = ofice.ufiles.get(usr.img_index);
                        host.set_file_to_image(fle,holder.user_img);
                    }else {holder.user_img.setImageDrawable(null);}
                }else {holder.user_img.setImageDrawable(null);}
                holder.chattxt.setText(msg.txt);
                // The message date is formatted through the task's mysqldate helper.
                holder.chatdate.setText(tsk.mysqldate(msg.d_ate));

                // Messages with no text hide the text view, so only their files show.
                if(msg.txt.equals("")){
                    holder.chattxt.setVisibility(View.GONE);
                }else {
                    holder.chattxt.setVisibility(View.VISIBLE);
                }

                if(msg.files.length==0){
                    holder.msgfiletable.setVisibility(View.GONE);
                }else {
                    holder.msgfiletable.setVisibility(View.VISIBLE);

                    float f = msg.files.length;
                    final ArrayList<_file> fles = new ArrayList<>();

                    //Set the Files
                    if(ofice.cur_user.job_index.equals("9")){
                        for (int ii = 0; ii <=msg.files.length-1; ii++) {
                            final _file fle = tsk.files.get(msg.files[ii]);
                            if(fle.notice.equals("1") || fle.notice.equals("2")){
                                // Inflated with no parent so it can be added to msgfiletable by
                                // hand below.
                                TableRow row = (TableRow)LayoutInflater.from(context).inflate(R.layout.file_row, null);
                                ((TextView)row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                                // On file text click
                                ((TextView)row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A null up_filename means the file has no uploaded copy
                                        // yet, so only a toast is shown.
                                        if (fle.up_filename != null) {
                                            try {
                                                host.open_file(fle, true,false);
                                            } catch (Exception ex) {
                                                ex.getMessage();
                                            }
                                        } else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                ((ImageView)row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                                if(fle.is_image()){fles.add(fle);}
                                holder.msgfiletable.addView(row);
                            }
                        }
                    }else {
                        for (int ii = 0; ii <=msg.files.length-1; ii++) {
                            // Empty ids in msg.files are skipped, so no row is made for them.
                            if (!msg.files[ii].equals("")) {
                                final _file fle = tsk.files.get(msg.files[ii]);
                                TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                                ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                                // On redownload file
                                ((ImageView) row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //creating a popup menu
                                        PopupMenu popup = new PopupMenu(host, v);
                                        //inflating menu from xml resource
                                        MenuInflater inflater = popup.getMenuInflater();
                                        inflater.inflate(R.menu.file_menu, popup.getMenu());

                                        //Delete File Menu
                                        popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {

                                                try {
                                                    // Only the task's assignee (user_id) or a user with
                                                    // previ 2 may delete.
                                                    if (Objects.equals(ofice.cur_user.index, tsk.user_id) || ofice.cur_user.previ==2){

                                                        tsk.files.remove(fle.index); //Remove File
                                                        // Arrays.asList returns a fixed-size list, so it is
                                                        // copied into an ArrayList before the removal; the
                                                        // result is then written back to msg.files.
                                                        List<String> list = new ArrayList<String>(Arrays.asList(msg.files));
                                                        list.remove(fle.index);
                                                        msg.files = list.toArray(new String[0]);

                                                        // Puts the changed message back under its own key so
                                                        // tsk.msgs holds the shortened file list.
                                                        tsk.msgs.put(msg.index,msg); //Set Message
                                                        // The order matters: the task is changed and logged,
                                                        // cupdate is stamped, the task is stored in
                                                        // ofice.tasks, uploaded, then shown again.
                                                        tsk.add_file_event(ofice,1,fle.index,fle.str); //Add Event
                                                        tsk.cupdate = new Date();
                                                        ofice.tasks.put(tsk.index, tsk);
                                                        host.upload_task(tsk,false);
                                                        host.show_task(ofice, context, host);

                                                        Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                    }else {Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();}
                                                }catch (Exception ex){ex.getMessage();}return false;
                                            }
                                        });
                                        //Redownload File Menu
                                        popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                if (fle.up_filename != null) {
                                                    try {
                                                        // The third argument is true here and false on a
                                                        // plain tap of the file name.
                                                        host.open_file(fle, true,true);
                                                    } catch (Exception ex) {
                                                        ex.getMessage();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                                }
                                                return false;
                                            }
                                        });
                                        popup.show(); //showing popup menu
                                    }
                                });
                                // On file text click
                                ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (fle.up_filename != null) {
                                            try {
                                                host.open_file(fle, true,false);
                                            } catch (Exception ex) {
                                                ex.getMessage();
                                            }
                                        } else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                ((ImageView) row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                                if (fle.is_image()) {
                                    fles.add(fle);
                                }
                                holder.msgfiletable.addView(row);
                            }
                        }
                    }
                    // Asks for a new layout because rows were added to the table by hand.
                    holder.msgfiletable.requestLayout();
                }

                    // Set on every bound message row; the menu acts on the msg captured for this
                    // position.
                    holder.redown_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //creating a popup menu
                            PopupMenu popup = new PopupMenu(host, v);
                            //inflating menu from xml resource
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.chat_menu, popup.getMenu());

                            //Delete Message Menu
                            popup.getMenu().findItem(R.id.menu_chat).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    try {
                                        // Same rule as file deletion: the task's assignee or a
                                        // user with previ 2.
                                        if (Objects.equals(ofice.cur_user.index, tsk.user_id) || ofice.cur_user.previ==2){

                                            // The message is removed and logged first. Then each
                                            // file id it referenced is removed from tsk.files, so
                                            // its attachments go with it.
                                            tsk.msgs.remove(msg.index);
                                            tsk.add_comment_event(ofice,1,msg.txt);

                                            if(msg.files.length>0){
                                                for (Integer ii = 0; ii < msg.files.length; ii++) {
                                                    tsk.files.remove(msg.files[ii]);
                                                }
                                            }

                                            // cupdate is stamped before the task is stored and
                                            // uploaded, the same order as file deletion.
                                            tsk.cupdate = new Date();
                                            ofice.tasks.put(tsk.index, tsk);
                                            host.upload_task(tsk,false);
                                            host.show_task(ofice, context, host);
                                            Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();

                                        }else {Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();}
                                    }catch (Exception ex){ex.getMessage();}return false;
                                }
                            });
                            //Copy Str Menu
                            popup.getMenu().findItem(R.id.menu_user_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Copies the raw message text through host.setClipboard.
                                    host.setClipboard(context,msg.txt);
                                    Toast.makeText(context, "Copied Successfully..", Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            });
                            popup.show(); //showing popup menu
                        }
                    });

                // Both listeners are empty: taps on these views do nothing.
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
        } catch (Exception ex) {}
    }

    @Override
    public int getItemCount() {
        // Adds one for the trailing blank row; with no messages the list still has that one row.
        return msgscount+1;
    }

    /**
     * Picks an icon from the file's ext string by exact, case-sensitive match, so ".jpeg" maps to
     * the png icon but ".JPEG" falls through to the generic file icon. A null ext also gives the
     * generic icon.
     */
    int get_file_icon(_file fle){
        if(fle.ext==null){return R.drawable.file;}
        switch (fle.ext){
            case ".png":return R.drawable.png;
            case ".jpg":return R.drawable.png;
            case ".jpeg":return R.drawable.png;
            case ".gif":return R.drawable.png;
            case ".bmp":return R.drawable.png;
            case ".mp3":return R.drawable.mp3;
            case ".wav":return R.drawable.mp3;
            case ".ogg":return R.drawable.mp3;
            case "midi":return R.drawable.mp3;
            case ".jsp":return R.drawable.html;
            case ".html":return R.drawable.html;
            case ".htm":return R.drawable.html;
            case ".js":return R.drawable.html;
            case ".php":return R.drawable.html;
            case ".txt":return R.drawable.txt;
            case ".c":return R.drawable.txt;
            case ".cpp":return R.drawable.txt;
            case ".xml":return R.drawable.txt;
            case ".py":return R.drawable.txt;
            case ".json":return R.drawable.txt;
            case ".log":return R.drawable.txt;
            case ".jar":return R.drawable.zip;
            case ".zip":return R.drawable.zip;
            case ".rar":return R.drawable.zip;
            case ".gz":return R.drawable.zip;
            case ".xls":return R.drawable.xls;
            case ".xlsx":return R.drawable.xls;
            case ".doc":return R.drawable.doc;
            case ".docx":return R.drawable.doc;
            case ".pdf":return R.drawable.pdf;
            case ".ppt":return R.drawable.ppt;
            case ".pptx":return R.drawable.ppt;
            case ".dwg":return R.drawable.dwg;
            case "dxf":return R.drawable.dwg;
        }
        return R.drawable.file;
    }
}
