/*
 * Feeds chat messages into a RecyclerView. The constructor copies the office's message map into an
 * array sorted by bmsg's natural order. Each bind fills one chat_row with the sender's name and
 * picture, either the message text or a single shared-file link, a timestamp, and a table of
 * attached files. Taps on file names go through host.open_file, and the popup menus edit the
 * shared bmsg objects and office maps in place before passing the message to host.upload_msg. The
 * context and host fields must be non-null before rows are created or bound, since inflation,
 * toasts, popups and file opening all use them.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class chat_user_adapter  extends RecyclerView.Adapter<chat_user_adapter.MyViewHolder>{

    office ofice;
    user usr;
    lang lng;
    phase ex_phase;
    body host;
    /**
     * Same map object passed to the constructor. Only its size is read, while rows index
     * sorted_msgs, so later changes to the map do not change the row count or order.
     */
    Map<String, bmsg> msgs;
    bmsg[] sorted_msgs;
    String cuser;
    Context context;
    Integer mode = 0;
    /**
     * Starts from mode, which is 0, until the constructor replaces it with the map size;
     * getItemCount returns this value.
     */
    Integer msgscount = mode;
    public chat_user_adapter(office oficee , TreeMap<String, bmsg> msgss) {
        this.ofice = oficee;
        this.usr = ofice.cuser;
        this.cuser = usr.index;
        // The array is a snapshot of the map's values. Arrays.sort relies on bmsg being
        // Comparable, and rows follow that comparison rather than the TreeMap's key order.
        this.sorted_msgs = msgss.values().toArray(new bmsg[0]);
        Arrays.sort(this.sorted_msgs);
        this.msgs = msgss;
        this.msgscount = this.msgs.size();
    }

    @Override
    public chat_user_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {View view = LayoutInflater.from(context)
            .inflate(R.layout.chat_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(chat_user_adapter.MyViewHolder holder, final int position) {

        // The whole bind runs inside one try. Any exception is discarded and binding simply stops
        // at that step.
        try {
            // A position equal to msgscount is left as an invisible placeholder instead of being
            // bound to a message.
            if (position == this.msgscount) {
                holder.main_phase_layer.setVisibility(LinearLayout.INVISIBLE);
                return;
            }
            // Visibility and the attachment table are reset first because holders are recycled.
            // Without removeAllViews, a reused row would keep the previous message's file rows.
            holder.main_phase_layer.setVisibility(LinearLayout.VISIBLE);
            holder.msgfiletable.removeAllViews();

            final bmsg msg = sorted_msgs[position];
            // An unknown sender_id gives a null user, and the outer catch then ends this bind.
            user usr = ofice.users.get(msg.sender_id);
            String username = usr.str;
            holder.chatuser.setText(username);
            // The avatar is loaded through host only when the image index names a file already
            // present in ofice.ufiles.
            if (usr.img_index != null && usr.img_index != "" && ofice.ufiles.containsKey(usr.img_index)) {
                _file fle = ofice.ufiles.get(usr.img_index);
                host.set_file_to_image(fle, holder.user_img);
            }
            // Text starting with exfile encodes one shared file as ^^-separated fields: index 1 is
            // the file index, 3 the uploaded name and 4 the display name. The text view is hidden
            // and the file layout is shown in its place.
            if (msg.txt.startsWith("exfile")) {
                holder.chattxt.setVisibility(LinearLayout.GONE);
                holder.file_layout.setVisibility(LinearLayout.VISIBLE);
                String[] parts = msg.txt.split("\\^\\^");
                if (parts.length > 1) {
                    String indx = parts[1];
                    // A file already known to ofice.ufiles is reused as is, keeping its stored ext
                    // and upload state.
                    if (ofice.ufiles.keySet().contains(indx)) {
                        final _file fle = ofice.ufiles.get(indx);
                        holder.file_str.setText(String.valueOf(fle.str));
                        holder.file_str.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening requires an uploaded name; without one, only a toast is
                                // shown.
                                if (fle.up_filename != null) {
                                    try {
                                        host.open_file(fle, true, false);
                                    } catch (Exception ex) {
                                        String st = ex.getMessage();

                                    }
                                } else {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        holder.file_img.setImageResource(get_file_icon(fle));
                    }
                    else{
                        // file not known yet: build it from the message fields
                        _file fle = new _file();
                        // Needs at least five ^^ fields. With fewer, reading index 3 or 4 throws,
                        // and the outer catch ends the bind.
                        fle.index = parts[1];
                        fle.str = parts[4];
                        fle.up_filename = parts[3];
                        // The extension is everything after the last dot, so report.final.pdf
                        // gives ext .pdf and the pdf icon. For a name with no dot, lastIndexOf
                        // returns -1 and the whole name follows the added dot.
                        String ext =  fle.str.substring(fle.str.lastIndexOf('.') + 1);
                        fle.ext = "." + ext;
                        // Registering the new _file in ofice.ufiles makes the next bind of this
                        // message take the known-file branch above.
                        ofice.ufiles.put(fle.index, fle);
                        holder.file_str.setText(String.valueOf(fle.str));
                        holder.file_str.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fle.up_filename != null) {
                                    try {
                                        host.open_file(fle, true, false);
                                    } catch (Exception ex) {
                                        String st = ex.getMessage();

                                    }
                                } else {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        holder.file_img.setImageResource(get_file_icon(fle));

                    }
                }
            }
            else {
                holder.chattxt.setVisibility(LinearLayout.VISIBLE);
                holder.file_layout.setVisibility(LinearLayout.GONE);
                holder.chattxt.setText(msg.txt);
            }
            // The timestamp is shown as yyyy-MM-dd HH:mm:ss through mysqldate, or as 0001-01-01
            // for a null date.
            holder.chatdate.setText(mysqldate(msg.d_ate));

            // Checked after both branches, so empty text hides the text view even though the else
            // branch just showed it.
            if (msg.txt.equals(""))
                holder.chattxt.setVisibility(LinearLayout.GONE);

            if (msg.files.length == 0)
                holder.msgfiletable.setVisibility(LinearLayout.GONE);
            else {
                holder.msgfiletable.setVisibility(LinearLayout.VISIBLE);
                float f = msg.files.length;
                ArrayList<_file> fles = new ArrayList<_file>();

                int ii = 0;
                // Users whose current job_index is 9 see only attachments whose notice is 1 or 2,
                // with no per-file menu. Everyone else sees every non-empty attachment index found
                // in ofice.ufiles, plus the remove and redownload menu.
                if (ofice.cur_user.job_index.equals("9")) {
                    for (ii = 0; ii <= msg.files.length - 1; ii++) {
                        _file fle = ofice.ufiles.get(msg.files[ii]);

                        if (fle != null && (fle.notice.equals("1") || fle.notice.equals("2"))) {
                            // Inflated with a null parent and then added through addView, so the
                            // row takes the table's default layout params instead of those in
                            // file_row's root.
                            TableRow child = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                            ((TextView) child.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                            ((TextView) child.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, false);
                                        } catch (Exception ex) {
                                            String st = ex.getMessage();

                                        }
                                    } else {
                                        Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                            ((ImageView) child.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                            if (fle.is_image())
                                fles.add(fle);
                            holder.msgfiletable.addView(child);
                        }
                    }
                } else {
                    for (ii = 0; ii <= msg.files.length - 1; ii++) {
                        if (msg.files[ii].equals("") == false && ofice.ufiles.containsKey(msg.files[ii])) {
                            final _file fle = ofice.ufiles.get(msg.files[ii]);
                            TableRow child = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                            ((TextView) child.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                            ((ImageView) child.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // host is passed as the popup's Context, so body must be a
                                    // Context subclass. The menu is anchored to the tapped icon.
                                    PopupMenu popup = new PopupMenu(host, v);
                                    MenuInflater inflater = popup.getMenuInflater();
                                    inflater.inflate(R.menu.file_menu, popup.getMenu());
                                    popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            try {
                                                // Only the sender may remove an attachment. The
                                                // first matching index is dropped from msg.files,
                                                // cupdate is stamped, and the message is stored back
                                                // in ofice.msgs and sent through host.upload_msg.
                                                // msg is the same object held in sorted_msgs, so a
                                                // later rebind of this row shows the shorter list.
                                                if (msg.sender_id.equals(ofice.cur_user.index)) {
                                                    List<String> list = new ArrayList<String>(Arrays.asList(msg.files));
                                                    list.remove(fle.index);
                                                    msg.files = list.toArray(new String[0]);
                                                    msg.cupdate = new Date();
                                                    ofice.msgs.put(msg.index, msg);
                                                    host.upload_msg(msg, false);
                                                    Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                                            } catch (Exception ex) {
                                                String st = ex.getMessage();

                                            }
                                            return false;
                                        }

                                    });

                                    popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            if (fle.up_filename != null) {
                                                try {
                                                    // Same as tapping the name, except the last argument
                                                    // to open_file is true instead of false.
                                                    host.open_file(fle, true, true);
                                                } catch (Exception ex) {
                                                    String st = ex.getMessage();

                                                }
                                            } else {
                                                Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                            }
                                            return false;
                                        }

                                    });
                                    popup.show();

                                }
                            });


                            ((TextView) child.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, false);
                                        } catch (Exception ex) {
                                            String st = ex.getMessage();

                                        }
                                    } else {
                                        Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });

                            ((ImageView) child.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                            if (fle.is_image())
                                fles.add(fle);

                            holder.msgfiletable.addView(child);
                        }
                    }
                }
                // Rows were added after the table became visible, so a layout pass is requested to
                // size it for them.
                holder.msgfiletable.requestLayout();
            }
                // Per-message menu: menu_chat deletes the message, and menu_user_info copies its
                // text to the clipboard.
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.chat_menu, popup.getMenu());
                        popup.getMenu().findItem(R.id.menu_chat).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    // Only the sender may delete. Del is set to 1 and the message
                                    // is removed from ofice.msgs, but it is still passed to
                                    // upload_msg with its new cupdate. This adapter's sorted_msgs
                                    // snapshot keeps the row.
                                    if (msg.sender_id.equals(ofice.cur_user.index)) {
                                        msg.cupdate = new Date();
                                        msg.Del = 1;
                                        ofice.msgs.remove(msg.index);
                                        host.upload_msg(msg, false);
                                        Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                                } catch (Exception ex) {
                                    String st = ex.getMessage();

                                }
                                return false;
                            }

                        });
                        popup.getMenu().findItem(R.id.menu_user_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                host.setClipboard(context, msg.txt);
                                Toast.makeText(context, "Copied Successfully..", Toast.LENGTH_SHORT).show();
                                return true;
                            }

                        });
                        popup.show();
                    }
                });

            // An empty listener still marks the view clickable, so taps on it are consumed here
            // instead of reaching the parent.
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
        catch (Exception ex)
        {
        }
    }
    @Override
    public int getItemCount() {
        return msgscount;
    }

    /**
     * Looks up the chat_row views once per inflated row so that each bind only sets values.
     * redown_img opens the per-message menu.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TableLayout msgfiletable;
        TextView chatuser,chattxt,chatdate;
        ImageView user_img,redown_img;
        LinearLayout phscolor,main_phase_layer,file_layout;
        CardView card;
        ImageView file_img;
        TextView file_str;
        public MyViewHolder(View itemView) {
            super(itemView);
            msgfiletable = (TableLayout) itemView.findViewById(R.id.msgfiletable);
            chatuser = (TextView) itemView.findViewById(R.id.chatuser);
            chattxt = (TextView) itemView.findViewById(R.id.chattxt);
            chatdate = (TextView) itemView.findViewById(R.id.chatdate);
            user_img = (ImageView) itemView.findViewById(R.id.pro_img);
            phscolor  = (LinearLayout) itemView.findViewById(R.id.phaseclr);
            card = (CardView) itemView.findViewById(R.id.card_pro);
            redown_img = (ImageView) itemView.findViewById(R.id.redownload);
            main_phase_layer = (LinearLayout) itemView.findViewById(R.id.main_phase_layer);
            file_layout = (LinearLayout) itemView.findViewById(R.id.file_layer);
            file_img = (ImageView) itemView.findViewById(R.id.file_img);
            file_str  = (TextView) itemView.findViewById(R.id.file_str);

        }
    }
    /**
     * Formats the number with English digits, parses it back, and zero-pads to two places: 7 gives
     * 07 and 12 stays 12.
     */
    String dmode(Integer dte)
    {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        return String.format("%02d",dd);
    }

    String mysqldate(Date _date)
    {
        // A null date, or a year of 1 or less, gives the fixed placeholder 0001-01-01 instead of a
        // full timestamp.
        if(_date==null)
            return "0001-01-01";
        // Reuses the shared static body.caln, created lazily, so after this call its time is left
        // at _date.
        if(body.caln==null)
            body.caln = Calendar.getInstance();
        body.caln.setTime(_date);
        // Calendar.MONTH is zero-based, so 1 is added; month index 2 prints as 03.
        if(body.caln.get(Calendar.YEAR)>1)
            return body.caln.get(Calendar.YEAR)+"-"+dmode(body.caln.get(Calendar.MONTH)+1)+"-"+dmode(body.caln.get(Calendar.DAY_OF_MONTH))+" "+dmode(body.caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(body.caln.get(Calendar.MINUTE))+":"+dmode(body.caln.get(Calendar.SECOND));
        return "0001-01-01";
    }
    public static String[] removeItemFromArray(String[] arr, String item) {
        if (arr == null) {
            return null;
        }
        if (arr.length <= 0) {
            return arr;
        }
        // The output has one slot fewer than arr, so it is sized for exactly one match. For
        // example, a, b, c with item b gives a, c.
        String[] output = new String[arr.length - 1];
        int count = 0;
        for (String i : arr) {
            if (!i.equals(item)) {
                output[count++] = i;
            }
        }
        return output;
    }
    /**
     * Matches ext exactly, including its leading dot and letter case, so .PDF falls through to the
     * generic icon. A null ext also gives the generic icon.
     */
    int get_file_icon(_file fle)
    {
        if (fle.ext!=null) {
            switch (fle.ext) {
                case ".png":case ".jpg":case ".jpeg":case ".gif":case ".bmp":
                    return R.drawable.png;
                case ".mp3":case".wav":case".ogg":case "midi":
                    return R.drawable.mp3;
                case ".jsp": case ".html" : case ".htm": case ".js": case ".php":
                    return R.drawable.html;
                case ".txt": case ".c" : case ".cpp": case ".xml": case ".py": case ".json": case ".log":
                    return R.drawable.txt;
                case ".jar": case ".zip" : case ".rar":  case ".gz" :
                    return R.drawable.zip;
                case ".xls": case ".xlsx" :
                    return R.drawable.xls;
                case ".doc": case ".docx" :
                    return R.drawable.doc;
                case ".pdf":
                    return R.drawable.pdf;
                case ".ppt": case ".pptx" :
                    return R.drawable.ppt;
                case ".dwg": case "dxf" :
                    return R.drawable.dwg;
            }
        }
        return R.drawable.file;
    }


}
