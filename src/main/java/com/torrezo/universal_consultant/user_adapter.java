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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class user_adapter extends RecyclerView.Adapter<user_adapter.MyViewHolder> {
    Context context;
    office ofice;
    body host;
    String error = "";
    user[] data1;
    lang lng;
    Integer client_job_index  = 9 ;
    int[] dataimages ;

    public user_adapter(Context ct, office oficee, body bb, lang lngg) {
        ofice = oficee;
        context = ct;
        host = bb;
        lng = lngg;
        if (ofice.cur_branch.equals("")) {
            if (ofice.user_list_mode == 0) {
                if (host.srch.equals("")) {
                    Map<String, user> filtered = new TreeMap<>();

                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (Integer.valueOf(entry.getValue().job_index) < client_job_index) {
                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                } else {
                    Map<String, user> filtered = new TreeMap<>();
                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch) &&
                                Integer.valueOf(entry.getValue().job_index) < client_job_index) {

                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                }
            } else {//archive
                if (host.srch.equals("")) {
                    Map<String, user> filtered = new TreeMap<>();
                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (Integer.valueOf(entry.getValue().job_index) == client_job_index) {
                            filtered.put(entry.getValue().index, entry.getValue());

                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                } else {
                    Map<String, user> filtered = new TreeMap<>();
                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch) &&
                                Integer.valueOf(entry.getValue().job_index) == client_job_index) {

                            filtered.put(entry.getValue().index, entry.getValue());

                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);

                }
            }

        }//all branches
        else {
            // selected branch
            if (ofice.user_list_mode == 0) {
                if (host.srch.equals("")) {
                    Map<String, user> filtered = new TreeMap<>();

                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (Integer.valueOf(entry.getValue().job_index) < client_job_index &&
                                entry.getValue().br_index.equals(ofice.cur_branch)) {


                            filtered.put(entry.getValue().index, entry.getValue());

                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                } else {
                    Map<String, user> filtered = new TreeMap<>();

                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch) &&
                                Integer.valueOf(entry.getValue().job_index) < client_job_index &&
                                entry.getValue().br_index.equals(ofice.cur_branch)) {


                            filtered.put(entry.getValue().index, entry.getValue());

                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                }
            } else {//archive
                if (host.srch.equals("")) {
                    Map<String, user> filtered = new TreeMap<>();

                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (Integer.valueOf(entry.getValue().job_index) == client_job_index &&
                                entry.getValue().br_index.equals(ofice.cur_branch)) {

                            filtered.put(entry.getValue().index, entry.getValue());

                        }

                    }

                    data1 = filtered.values().toArray(new user[0]);
                } else {
                    Map<String, user> filtered = new TreeMap<>();
                    for (Map.Entry<String, user> entry : ofice.users.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch) &&
                                Integer.valueOf(entry.getValue().job_index) == client_job_index &&
                                entry.getValue().br_index.equals(ofice.cur_branch)) {

                            filtered.put(entry.getValue().index, entry.getValue());

                        }
                    }

                    data1 = filtered.values().toArray(new user[0]);
                }
            }

        }
        try {
            Arrays.sort(data1);
        } catch (Exception ex) {
            String ss = ex.getMessage();
        }

    }//ctor

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_row, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        try {
            user usr = data1[position];
            if (usr.br_index.equals("") || !ofice.branches.containsKey(usr.br_index))
                holder.userjob.setText(lng.jobs.get(Integer.valueOf(usr.job_index)));
            else
                holder.userjob.setText(lng.jobs.get(Integer.valueOf(usr.job_index)) + " " + ofice.branches.get(usr.br_index).str);

            String str;
            if (usr.online == 0) {
                holder.uonline.setBackground(context.getDrawable(R.drawable.offline));
                str = "Offline";
                if (usr.lonline != null)
                    str += " " + usr.mysqldate(usr.lonline);

            } else {
                str = "Online";

                holder.uonline.setBackground(context.getDrawable(R.drawable.online));
                if (usr.lonline != null)
                    str += " " + usr.mysqldate(usr.lonline);
            }
            holder.userdata.setText(str);
            // unread messages sent by this user
            Integer umsgs = 0;
            if (host.unread_msgs.size() > 0) {
                for (bmsg msg : host.unread_msgs.values()) {
                    if (msg.sender_id.equals(usr.index)) {
                        umsgs++;
                    }
                }
            }
            if (umsgs > 0) {
                holder.usermsgs.setText(String.valueOf(umsgs));
                holder.usermsgs.setVisibility(View.VISIBLE);
            } else {
                holder.usermsgs.setVisibility(View.GONE);
            }

            if (usr.img_index == null || usr.img_index == "") {
                holder.main_icon.setImageResource(R.drawable.userphoto);
            } else {
                if (ofice.ufiles.containsKey(usr.img_index)) {
                    _file fle = ofice.ufiles.get(usr.img_index);
                    host.set_file_to_image(fle, holder.main_icon);
                } else {
                    holder.main_icon.setImageResource(R.drawable.userphoto);
                }
            }//user icon
            holder.usr_nr.setText(String.valueOf(position + 1));

            if (ofice.cur_user.previ == 2)
                holder.lock.setVisibility(View.GONE);
            else
                holder.lock.setVisibility(View.VISIBLE);
            holder.usertext.setText(usr.str);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ofice.cuser = data1[position];
                    ofice.main_mode = 3;
                    host.show_user_chat(ofice, context, host);
                }//onclick
            });
            holder.redown_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(host, v);
                    //inflating menu from xml resource
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.user_menu, popup.getMenu());
                    popup.getMenu().findItem(R.id.menu_chat).setTitle(lng.lng[134]);
                    popup.getMenu().findItem(R.id.menu_user_info).setTitle(lng.lng[135]);

                    MenuItem preview = popup.getMenu().findItem(R.id.menu_chat);
                    preview.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                ofice.cuser = data1[position];
                                if ((ofice.cuser.job_index.equals("9")) &&
                                        (ofice.cur_user.prev_archive_clients == 0))
                                    Toast.makeText(context, lng.lng[136], Toast.LENGTH_SHORT).show();
                                else {

                                    ofice.main_mode = 3;
                                    host.show_user_chat(ofice, context, host);
                                }
                            } catch (Exception ex) {
                                String m = ex.getMessage();
                            }
                            return false;
                        }
                    });
                    preview = popup.getMenu().findItem(R.id.menu_user_info);
                    preview.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (ofice.cur_user.prev_archive_clients > 0) {
                                ofice.cuser = data1[position];
                                ofice.main_mode = 3;
                                host.show_user(ofice, context, host);
                            } else
                                Toast.makeText(context, lng.lng[136], Toast.LENGTH_SHORT).show();

                            return true;
                        }

                    });


                    //displaying the popup
                    popup.show();
                }
            });
        } catch (Exception ex) {
            error = ex.getMessage();
        }

    }//onbindview

    @Override
    public int getItemCount() {
        return data1.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView uonline, usertext, usermsgs, userjob, userdata, usr_nr;
        ImageView lock, main_icon,redown_img;
        CardView card;
        LinearLayout usercolor,main_user_layer;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            uonline = itemView.findViewById(R.id.uonline);

            usertext = itemView.findViewById(R.id.usertext);
            usermsgs = itemView.findViewById(R.id.usermsgs);
            userjob = itemView.findViewById(R.id.userjob);
            userdata = itemView.findViewById(R.id.userdata);
            lock = itemView.findViewById(R.id.lock);
            main_icon = itemView.findViewById(R.id.main_icon);
            usr_nr = itemView.findViewById(R.id.usernr);
            card = itemView.findViewById(R.id.card_user);
            redown_img = (ImageView) itemView.findViewById(R.id.redownload);


        }

    }

}
