package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public class user_info_adapter extends RecyclerView.Adapter<user_info_adapter.MyViewHolder> {
    user usr;
    lang lng;
    office ofice;
    Integer mode= 0 ;

    Context context;
    body host;


    public user_info_adapter(Context ct, body bb, lang lngg, office oficee) {
        context = ct;
        ofice = oficee;
        usr = ofice.cuser;
        host = bb;
        lng = lngg;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_info_row, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.user_name.setText(usr.str);
        holder.user_job.setText(lng.jobs.get(Integer.valueOf(usr.job_index)));
        if (usr.phone != "" && usr.phone != null)
            holder.user_mobile.setText(usr.phone);
        if (usr.email != "" && usr.email != null)
            holder.user_email.setText(usr.email);
        if (usr.previ == null)
            usr.previ = 0;
        if (usr.username != "" && usr.username != null)
            holder.user_username.setText(usr.username);
        if (usr.notice != "" && usr.notice != null)
            holder.user_notes.setText(usr.notice);
        if (usr.get_short_address() != " ")
            holder.user_address.setText(usr.get_short_address());
        holder.switch_user.setChecked(usr.active);

        if (usr.img_index != null && usr.img_index != "") {
            if (ofice.ufiles.containsKey(usr.img_index)) {
                _file fle = ofice.ufiles.get(usr.img_index);
                host.set_file_to_image(fle, holder.user_img);
            }
        }//icon

        if (usr.job_index.equals("9")) {//client
            holder.user_info_header.setText(lng.lng[65]);// client info
            String addrs = usr.get_short_address();
            if (!addrs.equals("")) {
                holder.user_previ.setText(addrs);
            }
            holder.user_previ_var.setText(lng.lng[31]);

        } else {
            holder.user_info_header.setText(lng.lng[57]);// user info
            holder.user_previ.setText(lng.privileges.get(usr.previ));
            holder.user_previ_var.setText(lng.lng[61]);// user previ
        }
        // toggles whether the user is active
        holder.switch_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ofice.cur_user.previ == 2) {
                    usr.active = isChecked;
                    usr.cupdate = new Date();
                    ofice.users.put(usr.index, usr);
                    host.show_user(ofice, context, host);
                    host.upload_user(usr, false);

                    try {
                        host.svc.execute();
                    }
                    catch (Exception ex){ }
                } else {
                    // current user not manager.
                    holder.switch_user.setChecked(usr.active);
                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                }

            }
             });
    }//onbindview


    @Override
    public int getItemCount() {
        return 1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView user_mobile, user_email, user_previ, user_username,
                user_address, user_job, user_name,
                user_info_header, user_notes,user_previ_var;

        ImageView user_img;
        Switch switch_user;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            user_info_header = (TextView) itemView.findViewById(R.id.user_info_header);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_img = (ImageView) itemView.findViewById(R.id.pro_img);
            user_job = (TextView) itemView.findViewById(R.id.user_job);
            user_mobile = (TextView) itemView.findViewById(R.id.user_mobile);
            user_email = (TextView) itemView.findViewById(R.id.user_email);
            user_previ = (TextView) itemView.findViewById(R.id.user_previ);
            user_username = (TextView) itemView.findViewById(R.id.user_username);
            user_notes = (TextView) itemView.findViewById(R.id.user_notes);
            switch_user = (Switch) itemView.findViewById(R.id.switch_user);
            user_previ_var = (TextView) itemView.findViewById(R.id.user_previ_var);
            user_address = (TextView) itemView.findViewById(R.id.user_address);
            card = (CardView) itemView.findViewById(R.id.card_user_info);
            user_job.setGravity(lng.cur_grav);
            user_mobile.setGravity(lng.cur_grav);
            user_email.setGravity(lng.cur_grav);
            user_previ.setGravity(lng.cur_grav);
            user_username.setGravity(lng.cur_grav);
            user_notes.setGravity(lng.cur_grav);
            switch_user.setLayoutDirection(lng.cur_switch_layout_direction);
            user_previ_var.setGravity(lng.cur_grav);
            set_lng(itemView);
        }

    }


    public void set_lng(View view) {
        ((TextView) view.findViewById(R.id.user_info_header)).setText(lng.lng[57]);// user info
        ((TextView) view.findViewById(R.id.idd58)).setText(lng.lng[58]);
        ((TextView) view.findViewById(R.id.idd59)).setText(lng.lng[59]);
        ((TextView) view.findViewById(R.id.idd60)).setText(lng.lng[60]);
        ((TextView) view.findViewById(R.id.user_previ_var)).setText(lng.lng[61]);// current previ
        ((TextView) view.findViewById(R.id.idd62)).setText(lng.lng[62]);
        ((TextView) view.findViewById(R.id.idd31)).setText(lng.lng[31]);// address
        ((TextView) view.findViewById(R.id.idd63)).setText(lng.lng[63]);
        ((TextView) view.findViewById(R.id.idd64)).setText(lng.lng[64]);

        TableLayout table = (TableLayout) view.findViewById(R.id.infotable);
        ViewCompat.setLayoutDirection(table, lng.cur_layout_direction);
    }

    int get_file_icon(_file fle) {
        switch (fle.ext) {
            // images
            case ".png":
                return R.drawable.png;
            case ".jpg":
                return R.drawable.png;
            case ".jpeg":
                return R.drawable.png;
            case ".gif":
                return R.drawable.png;
            case ".bmp":
                return R.drawable.png;
            // audio
            case ".mp3":
                return R.drawable.mp3;
            case ".wav":
                return R.drawable.mp3;
            case ".ogg":
                return R.drawable.mp3;
            case "midi":
                return R.drawable.mp3;
            // scripts
            case ".jsp":
                return R.drawable.html;
            case ".html":
                return R.drawable.html;
            case ".htm":
                return R.drawable.html;
            case ".js":
                return R.drawable.html;
            case ".php":
                return R.drawable.html;
            // text

            case ".txt":
                return R.drawable.txt;
            case ".c":
                return R.drawable.txt;
            case ".cpp":
                return R.drawable.txt;
            case ".xml":
                return R.drawable.txt;
            case ".py":
                return R.drawable.txt;
            case ".json":
                return R.drawable.txt;
            case ".log":
                return R.drawable.txt;
            // archives

            case ".jar":
                return R.drawable.zip;
            case ".zip":
                return R.drawable.zip;
            case ".rar":
                return R.drawable.zip;
            case ".gz":
                return R.drawable.zip;
            // microsoft office files

            case ".xls":
                return R.drawable.xls;
            case ".xlsx":
                return R.drawable.xls;
            case ".doc":
                return R.drawable.doc;
            case ".docx":
                return R.drawable.doc;
            case ".pdf":
                return R.drawable.pdf;
            case ".ppt":
                return R.drawable.ppt;
            case ".pptx":
                return R.drawable.ppt;

            // autocad files
            case ".dwg":
                return R.drawable.dwg;
            case "dxf":
                return R.drawable.dwg;
            // unknown files

            default:
                return R.drawable.file;
        }
    }

}
