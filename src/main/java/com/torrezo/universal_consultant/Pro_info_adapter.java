/*
 * Renders one project's detail card in a RecyclerView. It binds the project's progress, contract,
 * owner, location, file list and payment ledger into the proinfo_row layout, and looks up users,
 * payments and projects in the office data. The view holder sets label text and text gravity once,
 * when it is created, through set_lng. Each call to onBindViewHolder then fills in the values and
 * rebuilds the file and payment tables from scratch. Taps on file, upload and location rows are
 * passed to the body host, and a delete writes the changed project back into the office project
 * map before the host redraws it.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Pro_info_adapter extends RecyclerView.Adapter<Pro_info_adapter.MyViewHolder> {

    Context context;
    /**
     * The project shown on the card. onBindViewHolder never reads its position argument, so every
     * row displays this same project.
     */
    project project_item;
    /**
     * Receives the card's actions: opening, re-downloading and uploading files, uploading the
     * project's file list, redrawing the project and opening a maps address.
     */
    body host;
    lang lang_strings;
    /**
     * Supplies the current user's rights, the users map used to find the owner, the payments map
     * used for the ledger, and the projects map that a delete writes back into.
     */
    office office_data;
    //
    int procount;
    /**
     * Shared by mysqldate and mysqldateshort; each call sets its time to the date being formatted.
     */
    Calendar calendar;

    /**
     * The item count depends on the project index. With a null index it is the number of projects
     * in the office; otherwise it is 1.
     */
    public Pro_info_adapter(Context pcontext, project pproject, body pbody, lang plang, office poffice){
        calendar = Calendar.getInstance();
        mode=0;
        context = pcontext;
        if (pproject.index==null){
            mode=0;
            procount = poffice.projects.size();
        }else{
            mode=1;
            procount = 1;
        }
        project_item=pproject;
        host=pbody;
        lang_strings=plang;
        office_data=poffice;
    }
    /**
     * Set to 1 when the project has an index and to 0 otherwise.
     */
    Integer mode;

    /**
     * An inner, non-static class, so it can read lang_strings and call set_lng. Labels and gravity
     * are applied once per created holder, not on each bind.
     */
    public class  MyViewHolder extends RecyclerView.ViewHolder{
        TextView pro_name, pro_text_percentage, pro_stages_progress, pro_start,
                pro_address, contract_kind,  pro_supervision, pro_value, pro_phone, pro_owner,
                pro_ticket ,pro_cont_nr,hiddentext, location_value;
        ProgressBar pro_prog_bar;
        TableLayout paymentstable ,phasefiletable;
        LinearLayout  card, phase_images_layout, phscolor;
        FrameLayout progress_frame;
        ImageView lockimage;
        public MyViewHolder(View view) {
            super(view);

            pro_name=(TextView)view.findViewById(R.id.pro_name);
            pro_text_percentage=(TextView)view.findViewById(R.id.pro_text_percentage);
            pro_stages_progress=(TextView)view.findViewById(R.id.pro_stages_progress);
            pro_start=(TextView)view.findViewById(R.id.pro_start);
            pro_address=(TextView)view.findViewById(R.id.pro_address);
            contract_kind=(TextView)view.findViewById(R.id.contract_kind);
            paymentstable=(TableLayout)view.findViewById(R.id.datatable);
            // Some fields use ids with different names. pro_supervision (id contract_nr) shows the
            // contract months, and pro_phone (id pro_notice) shows the owner's phone number.
            pro_supervision=(TextView)view.findViewById(R.id.contract_nr);
            pro_value=(TextView)view.findViewById(R.id.contract_value);
            pro_phone=(TextView)view.findViewById(R.id.pro_notice);
            pro_prog_bar=(ProgressBar)view.findViewById(R.id.pro_progress);
            pro_owner=(TextView)view.findViewById(R.id.pro_owner);
            pro_ticket =(TextView)view.findViewById(R.id.pro_ticket);
            pro_cont_nr =(TextView)view.findViewById(R.id.pro_cont_nr);
            hiddentext=(TextView)view.findViewById(R.id.hiddentext);
            phasefiletable=(TableLayout)view.findViewById(R.id.phasefiletable);
            location_value=(TextView)view.findViewById(R.id.location_value);
            card=(LinearLayout) view.findViewById(R.id.card_pro_info);
            phase_images_layout=(LinearLayout) view.findViewById(R.id.phase_images_layout);
            progress_frame=(FrameLayout)view.findViewById(R.id.progress_frame);
            // Aligns the value fields to the text gravity of the current language.
            pro_start.setGravity(lang_strings.cur_grav);
            pro_address.setGravity(lang_strings.cur_grav);
            contract_kind.setGravity(lang_strings.cur_grav);
            paymentstable.setGravity(lang_strings.cur_grav);
            pro_supervision.setGravity(lang_strings.cur_grav);
            pro_value.setGravity(lang_strings.cur_grav);
            pro_phone.setGravity(lang_strings.cur_grav);
            pro_owner.setGravity(lang_strings.cur_grav);
            pro_ticket.setGravity(lang_strings.cur_grav);
            pro_cont_nr.setGravity(lang_strings.cur_grav);
            location_value.setGravity(lang_strings.cur_grav);
            set_lng(view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View itemview = LayoutInflater.from(context).inflate(R.layout.proinfo_row, parent, false);
        return new MyViewHolder(itemview);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The catch below is empty, so any exception silently stops the bind and leaves the later
        // sections unfilled. Examples are an unknown payment key or a job index that is not a
        // number.
        try {
            holder.pro_name.setText( project_item.str);
            float checked;
            float visible;
            float perc;
            checked=project_item.checked_phases_count();
            visible=project_item.visible_phases_count();
            // The division is done in floats. For example, 3 checked out of 4 visible gives 75.0,
            // so the bar is set to 75 and the text reads "75%". With 0 visible phases the result
            // is NaN or Infinity, which casts to 0 or Integer.MAX_VALUE.
            perc =(checked/visible)*100;
            holder.pro_prog_bar.setProgress((int)perc) ;
            // The bar turns green only when the truncated percentage is exactly 100.
            if((int)perc==100){
                holder.pro_prog_bar.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
            }else{
                // A null tint list restores the default colour, which a recycled holder needs
                // after showing a finished project.
                holder.pro_prog_bar.setProgressTintList(null);
            }
            holder.pro_text_percentage.setText((int)perc+"%");
            // visible is a float, so 3 of 4 prints as "3/4.0".
            holder.pro_stages_progress.setText("Stages Progress : "+String.valueOf((int)checked)+"/"+String.valueOf(visible));

            holder.hiddentext.setText("مدير المشاريع");
            holder.pro_start.setText(project_item.mysqldate(project_item.d_ate));
            // size_kind is used as the index into the language's list of project kinds.
            holder.contract_kind.setText(lang_strings.pro_kinds.get(project_item.size_kind));
            // When the ticket, contract number or address is empty, the field keeps its current
            // text.
            if (!project_item.get_short_ticket().equals("")){
                holder.pro_ticket.setText(project_item.get_short_ticket());
            }
            if (!project_item.contra.nmbr.equals("")){
                holder.pro_cont_nr.setText(project_item.contra.nmbr);
            }
            String address=project_item.get_short_address(lang_strings);
            if (!address.equals("")){
                holder.pro_address.setText(project_item.get_short_address(lang_strings));
            }
            // For example, 6 months with 2 additional months shows "6 Month + 2 Additional". With
            // 0 months the field is left unchanged.
            if (project_item.contra.months_count>0){
                if (project_item.contra.add_months_count>0){
                    holder.pro_supervision.setText(project_item.contra.months_count+" Month + "+project_item.contra.add_months_count+" Additional");
                }else {
                    holder.pro_supervision.setText(project_item.contra.months_count + " Month");
                }
            }
            holder.pro_value.setText(String.valueOf(project_item.contra.mount));
            if(project_item.owner != ""){
                // The name and phone are filled only when the owner id is a key in the office
                // users map.
                if ( office_data.users.containsKey(project_item.owner)){
                    String owner_name=office_data.users.get(project_item.owner).str;
                    holder.pro_owner.setText(owner_name);
                    String phone=office_data.users.get(project_item.owner).phone;
                    holder.pro_phone.setText(phone);
                }
            }
            // The coordinates are shown as "e,n,zone" when e is not empty; otherwise a dashed
            // placeholder is shown.
            if(!project_item.lndmrk.e.equals("")) {
                holder.location_value.setText(project_item.lndmrk.e + "," + project_item.lndmrk.n + "," + project_item.lndmrk.zone);
            }else{
                holder.location_value.setText("-------------------");
            }
            // Collects the visible files that are images. Only the image preview block reads this
            // list.
            ArrayList<_file> fles = new ArrayList<>();
            // Clears the table before rebuilding it, because the holder may already hold rows from
            // an earlier bind.
            holder.phasefiletable.removeAllViews();
            float p_count = project_item.files.size();
            for (int i=0; i <=project_item.files.size() - 1;i++){
                // Each pass builds the key array again and takes the i-th key, so rows follow the
                // map's key iteration order.
                final _file fle = project_item.files.get(project_item.files.keySet().toArray()[i]);
                // A file is listed when its notice is "1" or "2", or when the current user's job
                // index, parsed as an integer, is below 9. A job index that is not a number throws
                // and ends the bind.
                if (fle.notice.equals("1") || fle.notice.equals("2") || Integer.valueOf(office_data.cur_user.job_index)<9)
                {
                    // Inflated without a parent; the row joins the table through addView further
                    // down.
                    final TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                    ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                    ((TextView)row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the file name underlines it and asks the host to open the
                            // file, but only when it has an uploaded file name.
                            if (fle.up_filename!=null){
                                if (fle.up_filename!=""){
                                    ((TextView) row.findViewById(R.id.file_str)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    try {
                                        if (fle.up_filename != null) {
                                            host.open_file(fle, true, false);
                                        }else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ((ImageView)row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (fle.up_filename!=null){
                                if (fle.up_filename!=""){
                                    ((TextView) row.findViewById(R.id.file_str)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    try {
                                        if (fle.up_filename != null) {
                                            // Does the same as the name tap, except that the last
                                            // argument to open_file is true.
                                            host.open_file(fle, true, true);
                                        }else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ((ImageView)row.findViewById(R.id.delete_file)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Delete is allowed when the user has previ 2, or prev_pro_data
                                // above 0, or added the file, and only when the project is not
                                // archived.
                                if (((office_data.cur_user.previ==2 || office_data.cur_user.prev_pro_data>0) || fle.addby.equals(office_data.cur_user.index)) && project_item.is_archive==0){
                                    // The file is removed by its own index key. Then the project
                                    // is flagged for upload, time-stamped, stored back into the
                                    // office map and sent to the host for upload, in that order.
                                    project_item.files.remove(fle.index);
                                    project_item.upload_files = true;
                                    project_item.cupdate =  new Date();
                                    office_data.projects.put(project_item.index, project_item);
                                    host.upload_prj_files(project_item,false);
                                    // The row is hidden at once, and show_project asks the host to
                                    // redraw the whole project.
                                    row.setVisibility(View.GONE);
                                    host.show_project(office_data,context,host);
                                    Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                // Any exception during delete is caught and ignored, so the user
                                // gets no message.
                                String m = e.getMessage();
                            }
                        }
                    });
                    ((ImageView)row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                    if (fle.is_image()==true){
                        fles.add(fle);
                    }
                    holder.phasefiletable.addView(row);
                }
            }
            // A trailing row labelled with lng[81] starts a new upload. Its delete and re-download
            // icons are hidden, and it shows the add icon.
            final TableRow rowa = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
            ((TextView) rowa.findViewById(R.id.file_str)).setText(lang_strings.lng[81]);
            ((TextView)rowa.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The upload check differs from the delete check: adding files requires previ
                    // 2 or prev_pro_data above 0, and an unarchived project, but does not consider
                    // who added a file.
                    if (((office_data.cur_user.previ==2 || office_data.cur_user.prev_pro_data>0)) && project_item.is_archive==0){
                        host.upload_file(1,"","");
                    }else {
                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)rowa.findViewById(R.id.delete_file)).setVisibility(View.GONE);
            ((ImageView)rowa.findViewById(R.id.redownload)).setVisibility(View.GONE);
            ((ImageView)rowa.findViewById(R.id.file_img)).setImageResource(R.drawable.add);
            holder.phasefiletable.addView(rowa);
            // Requests a new layout pass, because rows were added to a table that is already on
            // screen.
            holder.phasefiletable.requestLayout();


            // The preview container is still cleared on every bind, so no previews are left over
            // from earlier binds.
            holder.phase_images_layout.removeAllViews();
            // Image previews are switched off
            int show_images=-1;
            // When this block runs, a user with job index "9" gets previews only of image files
            // whose notice is "1" or "2"; any other user gets previews of all collected image
            // files.
            if (fles.size()>0 && show_images==0){
                if (office_data.cur_user.job_index.equals("9")==true){
                    for (int i=0; i <=fles.size()-1;i++){
                        if (fles.get(i).notice.equals("1") || fles.get(i).notice.equals("2")) {
                            final LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.img_row, null);
                            ((TextView) row.findViewById(R.id.img_str)).setText(String.valueOf(fles.get(i).str));
                            host.set_file_to_image(fles.get(i),(ImageView)row.findViewById(R.id.img_image));
                            holder.phase_images_layout.addView(row);
                        }
                    }
                }else {
                    for (int i=0; i <=fles.size()-1;i++){
                        final LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.img_row,null);
                        ((TextView) row.findViewById(R.id.img_str)).setText(String.valueOf(fles.get(i).str));
                        host.set_file_to_image(fles.get(i),(ImageView)row.findViewById(R.id.img_image));
                        holder.phase_images_layout.addView(row);
                    }
                }
            }

            // The contract cost is the opening balance of the running ledger.
            float contract_cost=project_item.contra.get_cost(office_data);
            int min_index=0;
            int order_nr=0;
            // Keeps the first child, the table's header row, and removes all payment rows from
            // earlier binds.
            holder.paymentstable.removeViews(1, holder.paymentstable.getChildCount() - 1);
            for (int i =min_index; i<=project_item.contra.payments.length-1;i++){                                     // Set contract payments
                payment pay=office_data.payments.get(project_item.contra.payments[i]);
                // Only payments of kind 1 get a numbered row. Other kinds are skipped and do not
                // change the balance.
                if(pay.kind==1){
                    order_nr++;
                    final TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.payment_row, null);
                    ((TextView)row.findViewById(R.id.pay_nr)).setText(String.valueOf(order_nr));
                    ((TextView)row.findViewById(R.id.pay_date)).setText(mysqldateshort(pay.d_ate));
                    ((TextView)row.findViewById(R.id.pay_debit)).setText(String.valueOf(contract_cost));
                    ((TextView)row.findViewById(R.id.pay_credit)).setText(String.valueOf(pay.mount));
                    // The debit column shows the balance before this payment and the balance
                    // column shows it after. For example, a cost of 1000 with payments of 300 and
                    // 200 gives rows reading 1000.0, 300, 700.0 and then 700.0, 200, 500.0.
                    contract_cost = contract_cost - Float.valueOf(pay.mount);
                    ((TextView)row.findViewById(R.id.pay_balance)).setText(String.valueOf(contract_cost));
                    holder.paymentstable.addView(row);
                }
            }
            holder.paymentstable.requestLayout();

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Tapping the location builds a Google Maps address and hands it to the host.
            holder.location_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String gurl;
                    // With coordinates it opens a place using e and n; without them it searches
                    // for the short address followed by the area.
                    if(!project_item.lndmrk.e.equals("")){
                        gurl="https://www.google.com/maps/place/" + project_item.lndmrk.e + "," + project_item.lndmrk.n;
                    }else {
                        gurl="https://www.google.com/maps/search/" + project_item.get_short_address(lang_strings) +"%20" + project_item.area;
                    }
                    host.open_map_url(gurl);
                }
            });
        }catch (Exception e){
        }
    }
    @Override
    public int getItemCount() {
        // Returns the count chosen in the constructor.
        return procount;
    }
    /**
     * Fills the static label TextViews with language entries 26 to 43 and 123, and sets the layout
     * direction of the data and info tables to the current language's direction. It is called once
     * from each view holder's constructor.
     */
    public void set_lng( View view)
    {
        ((TextView)view.findViewById(R.id.idd26)).setText(lang_strings.lng[26]);
        ((TextView)view.findViewById(R.id.idd27)).setText(lang_strings.lng[27]);
        ((TextView)view.findViewById(R.id.idd28)).setText(lang_strings.lng[28]);
        ((TextView)view.findViewById(R.id.idd29)).setText(lang_strings.lng[29]);
        ((TextView)view.findViewById(R.id.idd30)).setText(lang_strings.lng[30]);
        ((TextView)view.findViewById(R.id.idd31)).setText(lang_strings.lng[31]);
        ((TextView)view.findViewById(R.id.idd32)).setText(lang_strings.lng[32]);
        ((TextView)view.findViewById(R.id.idd33)).setText(lang_strings.lng[33]);
        ((TextView)view.findViewById(R.id.idd34)).setText(lang_strings.lng[34]);
        ((TextView)view.findViewById(R.id.idd35)).setText(lang_strings.lng[35]);
        ((TextView)view.findViewById(R.id.idd36)).setText(lang_strings.lng[36]);
        ((TextView)view.findViewById(R.id.idd37)).setText(lang_strings.lng[37]);
        ((TextView)view.findViewById(R.id.idd38)).setText(lang_strings.lng[38]);
        ((TextView)view.findViewById(R.id.idd39)).setText(lang_strings.lng[39]);
        ((TextView)view.findViewById(R.id.idd40)).setText(lang_strings.lng[40]);
        ((TextView)view.findViewById(R.id.idd41)).setText(lang_strings.lng[41]);
        ((TextView)view.findViewById(R.id.idd42)).setText(lang_strings.lng[42]);
        ((TextView)view.findViewById(R.id.idd43)).setText(lang_strings.lng[43]);
        ((TextView)view.findViewById(R.id.idd123)).setText(lang_strings.lng[123]);
        ViewCompat.setLayoutDirection((TableLayout) view.findViewById(R.id.datatable),lang_strings.cur_layout_direction);
        ViewCompat.setLayoutDirection((TableLayout) view.findViewById(R.id.infotable),lang_strings.cur_layout_direction);
    }

    /**
     * Picks a drawable by file extension, matched exactly as written with the leading dot and
     * case-sensitively, so ".PNG" gets the generic file icon. A null or unknown extension also
     * gets the generic icon.
     */
    int get_file_icon(_file fle){
        if (fle.ext != null) {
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
                default:
                    return R.drawable.file;
            }
        }else {
            return R.drawable.file;
        }
    }
    /**
     * Formats a number with the English NumberFormat, parses it back to an integer and zero-pads
     * it to two digits, so 7 becomes "07". Values of 1000 or more would be formatted with a
     * grouping comma, which Integer.valueOf cannot parse; the date callers pass only values of 59
     * or less.
     */
    String dmode(Integer r_date){
        NumberFormat nf= NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(r_date));
        return String.format("%02d", dd);
    }
    /**
     * Formats a date as year-month-day hour:minute:second using the shared calendar. A null date
     * returns the "0001-01-01" placeholder.
     */
    String mysqldate(Date _date)
    {
        String mysqldt="0001-01-01";
        if (_date == null) {
            return mysqldt;
        }
        // Recreates the calendar if the field has been set to null.
        if (calendar==null){
            calendar=Calendar.getInstance();
        }
        calendar.setTime( _date);
        // The full text is built only for years after 1; otherwise the placeholder is returned.
        if(calendar.get(Calendar.YEAR)>1){
            // Calendar.MONTH counts from 0, so 1 is added. Every part except the year is
            // zero-padded through dmode.
            mysqldt= calendar.get(Calendar.YEAR)+"-"+dmode(1+calendar.get(Calendar.MONTH))+"-"+dmode(calendar.get(Calendar.DAY_OF_MONTH))+" "+dmode(calendar.get(Calendar.HOUR_OF_DAY))+":"+dmode(calendar.get(Calendar.MINUTE))+":"+dmode(calendar.get(Calendar.SECOND));
        }
        return mysqldt;
    }
    /**
     * Same as mysqldate but with the date part only. It is used for the payment dates in the
     * ledger.
     */
    String mysqldateshort(Date _date)
    {
        String mysqldt="0001-01-01";
        if (_date == null) {
            return mysqldt;
        }
        if (calendar==null){
            calendar=Calendar.getInstance();
        }
        calendar.setTime( _date);
        if(calendar.get(Calendar.YEAR)>1){
            mysqldt= calendar.get(Calendar.YEAR)+"-"+dmode(1+calendar.get(Calendar.MONTH))+"-"+dmode(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return mysqldt;
    }
}
