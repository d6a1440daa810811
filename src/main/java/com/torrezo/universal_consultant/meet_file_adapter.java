/*
 * Shows one appointment's files and folders as a browsable list inside a project, with a toolbar
 * row to go up a folder, switch image previews on or off, upload a file or create a folder. The
 * constructor picks the folders and files whose parent is the appointment's current folder, sorts
 * them and fixes the row counts. Binding maps each position to the toolbar, a folder or a file.
 * Every change edits the shared office and project maps, marks the project updated, stores it
 * back, and calls host.show_appointment to redraw; folder and file edits also call
 * host.upload_prj_files.
 */
package com.torrezo.universal_consultant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter over a snapshot taken when it is built: sorted_folders, sorted_files and the two counts
 * do not change afterwards. Handlers call host.show_appointment after each change to redraw the
 * screen.
 */
public class meet_file_adapter  extends  RecyclerView.Adapter<meet_file_adapter.MyViewHolder>{

    /**
     * Shared office state; cur_project, cur_appointment, cur_user and view_file_mode are read from
     * it, and changed projects are put back into its projects map.
     */
    office ofice;
    project prj;
    /**
     * Appointment being shown; its cur_folder picks which folder's contents are listed, and it
     * equals met.index at the appointment's top level.
     */
    appointment met;
    phase ex_phase;
    Context context;
    /**
     * Files of the current folder in reverse natural order; row position minus folderscount minus
     * 1 indexes into it.
     */
    _file[] sorted_files;
    Integer mode = 0;
    /**
     * Keyed by each file's index, so a file appears once even if two entries share an index.
     */
    Map<String,_file> files = new TreeMap<String,_file>();
    Integer filescount = 0;
    Integer folderscount = 0;
    Map<String,f_older> folders = new TreeMap<String,f_older>();
    /**
     * Folders of the current folder in reverse natural order; row position minus 1 indexes into
     * it.
     */
    f_older[] sorted_folders;
    /**
     * Hosting screen; used as the dialog and toast context and for uploads, file opening, image
     * loading and redraws.
     */
    body host;
    lang lng;
    /**
     * Requires ofice.cur_project and ofice.cur_appointment to name existing entries; a missing key
     * leaves prj or met null and the next line fails.
     */
    public meet_file_adapter(office oficee, Context ct, body bb, lang lngg)
    {
        context = ct;
        ofice = oficee;
        prj = ofice.projects.get(ofice.cur_project);
        met = prj.appointments.get(ofice.cur_appointment);
        folders = new TreeMap<String,f_older>();
        // An empty cur_folder means the appointment's top level, which is stored as the
        // appointment's own index.
        if(met.cur_folder.equals("")) met.cur_folder = met.index;
        for(Map.Entry<String, f_older> entry : prj.folders.entrySet()) {
            // Only direct children: a folder is listed when its parent field equals the current
            // folder; deeper folders are not.
            if (entry.getValue().folder.equals(met.cur_folder)) folders.put(entry.getValue().index,entry.getValue());
        }
        // Users whose job_index is "9" only see files whose notice is "1" or "2"; everyone else
        // sees every file in the folder.
        if(ofice.cur_user.job_index.equals("9"))
        {
            files = new TreeMap<String,_file>();
            for(Map.Entry<String, _file> entry : prj.files.entrySet()) {
                if (entry.getValue().folder.equals(met.cur_folder) && (entry.getValue().notice.equals("1") || entry.getValue().notice.equals("2"))) files.put(entry.getValue().index,entry.getValue());
            }

        }
        else
        {
            files = new TreeMap<String,_file>();
            for(Map.Entry<String, _file> entry : prj.files.entrySet()) {
                if (entry.getValue().folder.equals(met.cur_folder)) files.put(entry.getValue().index,entry.getValue());
            }
        }
        sorted_files = files.values().toArray(new _file[0]);
        sorted_folders = folders.values().toArray(new f_older[0]);
        // Reverse order of the types' own comparison; both _file and f_older must be Comparable or
        // the sort throws ClassCastException.
        Arrays.sort(sorted_files, Collections.reverseOrder());
        Arrays.sort(sorted_folders, Collections.reverseOrder());
        // These counts drive getItemCount and the position split in onBindViewHolder, so they must
        // match the two arrays.
        filescount = files.size();
        folderscount = folders.size();
        host = bb;
        lng = lngg;
    }
    /**
     * Holds the views of one row layout; every row has both the toolbar part and the card part,
     * and binding shows one of them.
     */
    public class  MyViewHolder  extends RecyclerView.ViewHolder {

        TextView file_str,up_folder,fold_path,add_file,add_folder,view_file;
        ImageView redown_img,del_img,file_img;
        GifImageView larg_img;
        LinearLayout down_layer,line,top_menu;
        CardView card_pro;

        public MyViewHolder(View itemView) {
            super(itemView);

            file_str = (TextView) itemView.findViewById(R.id.file_str);
            file_img = (ImageView) itemView.findViewById(R.id.file_img);
            redown_img = (ImageView) itemView.findViewById(R.id.redownload);
            del_img = (ImageView) itemView.findViewById(R.id.delete_file);
            larg_img = (GifImageView) itemView.findViewById(R.id.file_big_img);
            down_layer = (LinearLayout) itemView.findViewById(R.id.down_layer) ;
            top_menu = (LinearLayout) itemView.findViewById(R.id.top_menu) ;
            card_pro = (CardView) itemView.findViewById(R.id.card_pro) ;
            add_folder = (TextView) itemView.findViewById(R.id.add_folder) ;
            up_folder = (TextView) itemView.findViewById(R.id.up_folder) ;
            add_file = (TextView) itemView.findViewById(R.id.add_file) ;
            fold_path = (TextView) itemView.findViewById(R.id.fold_path) ;
            view_file = (TextView) itemView.findViewById(R.id.view_file) ;
            line = (LinearLayout) itemView.findViewById(R.id.line) ;

        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout for every row and viewType is ignored; onBindViewHolder hides the part a row
        // does not use.
        View itemView = LayoutInflater.from(context).inflate(R.layout.file_row_large2, parent, false);
        return new MyViewHolder(itemView);
    }

    // Row 0 is the toolbar, followed by the folders and then the files.
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Any exception while binding shows its message in a toast rather than crashing the list.
        try {
            if (position == 0) {
                // Rows are recycled between kinds, so each branch sets both top_menu and card_pro
                // visibility.
                holder.top_menu.setVisibility(View.VISIBLE);
                holder.card_pro.setVisibility(View.GONE);
                // At the top level there is no parent to go to, so the up button, path and
                // separator are hidden.
                if (!met.cur_folder.equals(met.index)) {
                    holder.up_folder.setVisibility(View.VISIBLE);
                    holder.fold_path.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    // Assumes the current folder is a key in prj.folders; if not, get returns null
                    // and the outer catch shows a toast.
                    holder.fold_path.setText("" + prj.folders.get(met.cur_folder).pth);
                } else {
                    holder.up_folder.setVisibility(View.GONE);
                    holder.fold_path.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);

                }
                // Hands the up button to the host through bck_button.
                host.bck_button = holder.up_folder;
                holder.up_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves one level up by making the current folder's parent (its folder
                        // field) the current folder, then stores the appointment and project back
                        // and redraws.
                        if (!met.cur_folder.equals(met.index)) {
                            f_older fld = prj.folders.get(met.cur_folder);
                            met.cur_folder = fld.folder;
                            prj.appointments.put(met.index,met);
                            prj.cupdate = new Date();
                            ofice.projects.put(prj.index, prj);
                            host.show_appointment(ofice, context, host);

                        }
                    }
                });

                holder.view_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between 0 and 1; any value other than 0 becomes 0. File rows
                        // show large image previews only in mode 0.
                        if(ofice.view_file_mode == 0)
                        {
                            ofice.view_file_mode = 1;
                        }
                        else
                        {
                            ofice.view_file_mode = 0;
                        }
                        host.show_appointment(ofice, context, host);
                    }
                });

                holder.add_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing needs previ equal to 2 or prev_pro_data above 0, and the project
                        // must not be archived; the same test guards every change below.
                        if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                            // Sets the static body.ofice to this office before starting the
                            // upload.
                            body.ofice = ofice;
                            host.upload_file(1, "", "");
                        } else {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.add_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {

                            final EditText txtUrl = new EditText(host);
                            txtUrl.setText("");
                            new AlertDialog.Builder(host)
                                    .setTitle("Please Input Folder Name")
                                    .setMessage("")
                                    .setView(txtUrl)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String str = txtUrl.getText().toString();
                                            // An empty name does nothing and the dialog closes.
                                            if(str.equals("")) return;
                                            // Rejects a name already used by a folder whose parent
                                            // is the current folder; names in other folders may
                                            // repeat.
                                            for (Map.Entry<String, f_older> entry : prj.folders.entrySet())
                                            {
                                                if (entry.getValue().folder.equals(met.cur_folder) && entry.getValue().str.equals(str))
                                                {
                                                    Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            f_older fld = new f_older();
                                            fld.index = host.get_index();
                                            fld.pro_index = prj.index;
                                            fld.str = str;
                                            // Makes sure the current folder is a real key in
                                            // prj.folders before its path and parents are read; an
                                            // unknown key is replaced by prj.get_meet_folder(met).
                                            if (met.cur_folder.equals("")) met.cur_folder = met.index;
                                            if(!prj.folders.keySet().contains(met.cur_folder)) met.cur_folder = prj.get_meet_folder(met);
                                            fld.folder = met.cur_folder;
                                            // The path is the parent's path plus "/" and the new
                                            // name, for example "/Docs" and "Plans" give
                                            // "/Docs/Plans".
                                            fld.pth = prj.folders.get(met.cur_folder).pth + "/" + str;
                                            // parents is the parent's own parents list followed by
                                            // the parent itself; with parent c whose parents are
                                            // [a, b], the new folder gets [a, b, c]. Deletion
                                            // depends on this list to find descendants.
                                            fld.parents = new String[prj.folders.get(met.cur_folder).parents.length + 1];
                                            for (Integer ii = 0; ii < fld.parents.length - 1; ii++)
                                                fld.parents[ii] = prj.folders.get(met.cur_folder).parents[ii];
                                            fld.parents[fld.parents.length - 1] = met.cur_folder;
                                            fld.folder = met.cur_folder;
                                            prj.folders.put(fld.index, fld);
                                            prj.cupdate = new Date();
                                            ofice.projects.put(prj.index, prj);
                                            // Sent with false after the map is updated so the
                                            // stored project includes the new folder.
                                            host.upload_prj_files(prj, false);
                                            host.show_appointment(ofice, context, host);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            txtUrl.setText("");
                                        }
                                    }).show();
                        } else {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
            else if (position < folderscount+1) {
                holder.card_pro.setVisibility(View.VISIBLE);
                holder.top_menu.setVisibility(View.GONE);
                final Integer ii = position - 1;
                final f_older fld = sorted_folders[ii];
                holder.file_str.setText(String.valueOf(fld.str));
                // fld is final and captured, so the click opens the folder that was bound to this
                // row.
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            host.open_meet_folder(fld);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                });
                // Folder rows use the fixed folder icon and never show a large preview.
                holder.file_img.setImageResource(R.drawable.folder24);
                holder.larg_img.setVisibility(View.GONE);
                // Clears a delete listener left from a recycled file row, so the delete icon does
                // nothing on a folder.
                holder.del_img.setOnClickListener(null);
                // The icon opens the folder menu with remove and rename.
                holder.redown_img.setVisibility(View.VISIBLE);
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.folder_menu, popup.getMenu());
                        popup.getMenu().findItem(R.id.menu_remove_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                try {
                                    if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                                        // The folders named "Inspections" and "Meetings" are
                                        // matched by exact name and cannot be deleted or renamed.
                                        if(fld.str.equals("Inspections") || fld.str.equals("Meetings")) {
                                            Toast.makeText(context, "Can't Delete This Folder!!", Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(host);
                                        alertDialogBuilder.setTitle("Delete Folder Warning?");
                                        alertDialogBuilder
                                                .setMessage("Click yes to Delete!")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Collects the folder's direct files, then every
                                                        // folder whose parents list contains this folder, at
                                                        // any depth, together with their direct files.
                                                        ArrayList<String> del_folds = new ArrayList<String>(0);
                                                        ArrayList<String> del_files = new ArrayList<String>(0);
                                                        for (Map.Entry<String, _file> entry1 : prj.files.entrySet()) {
                                                            if (entry1.getValue().folder.equals(fld.index))
                                                                del_files.add(entry1.getValue().index);
                                                        }
                                                        for (Map.Entry<String, f_older> entry : prj.folders.entrySet()) {
                                                            if (Arrays.asList(entry.getValue().parents).contains(fld.index)) {
                                                                del_folds.add(entry.getValue().index);
                                                                for (Map.Entry<String, _file> entry1 : prj.files.entrySet()) {
                                                                    if (entry1.getValue().folder.equals(entry.getValue().index))
                                                                        del_files.add(entry1.getValue().index);
                                                                }
                                                            }
                                                        }
                                                        // Descendant folders go first, then each file is
                                                        // logged and removed, and the folder itself last.
                                                        for (Integer ii = 0; ii < del_folds.size(); ii++) prj.folders.remove(del_folds.get(ii));
                                                        for (Integer ii = 0; ii < del_files.size(); ii++)
                                                        {
                                                            // The event is logged before removal because the
                                                            // name is read from prj.files, which would return
                                                            // null after the remove.
                                                            prj.add_file_event(ofice, 1, del_files.get(ii), prj.files.get(del_files.get(ii)).str);
                                                            prj.files.remove(del_files.get(ii));
                                                        }
                                                        prj.folders.remove(fld.index);
                                                        prj.cupdate = new Date();
                                                        ofice.projects.put(prj.index, prj);
                                                        // Saves and redraws once after all removals rather
                                                        // than per item.
                                                        host.upload_prj_files(prj, false);
                                                        host.show_appointment(ofice, context, host);
                                                        Toast.makeText(context, "Folder Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                    } else {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                                // Returning false leaves the menu click unconsumed; the dialog is
                                // already shown.
                                return false;
                            }
                        });

                        popup.getMenu().findItem(R.id.menu_rename_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Same permission test and protected-name check as delete.
                                if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                                    if(fld.str.equals("Inspections") || fld.str.equals("Meetings")) {
                                        Toast.makeText(context, "Can't Renanme This Folder!!", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    // Same descendant walk as delete, used here to test emptiness
                                    // and later to move descendant paths.
                                    ArrayList<String> del_folds = new ArrayList<String>(0);
                                    ArrayList<String> del_files = new ArrayList<String>(0);
                                    for (Map.Entry<String, _file> entry1 : prj.files.entrySet()) {
                                        if (entry1.getValue().folder.equals(fld.index))
                                            del_files.add(entry1.getValue().index);
                                    }
                                    for (Map.Entry<String, f_older> entry : prj.folders.entrySet()) {
                                        if (Arrays.asList(entry.getValue().parents).contains(fld.index)) {
                                            del_folds.add(entry.getValue().index);
                                            for (Map.Entry<String, _file> entry1 : prj.files.entrySet()) {
                                                if (entry1.getValue().folder.equals(entry.getValue().index))
                                                    del_files.add(entry1.getValue().index);
                                            }
                                        }
                                    }
                                    // Rename is refused when this folder or any folder below it
                                    // holds a file; empty subfolders are allowed.
                                    if (del_files.size() > 0) {
                                        Toast.makeText(host, "The Folder Is not Empty !!", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    final EditText txtUrl = new EditText(host);
                                    txtUrl.setText("");
                                    new AlertDialog.Builder(host)
                                            .setTitle("Please Input Folder Name")
                                            .setMessage("")
                                            .setView(txtUrl)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String str = txtUrl.getText().toString();
                                                    // An empty name leaves the folder unchanged.
                                                    if (str.equals("")) return;
                                                    // Duplicate check against folders under the current
                                                    // folder, which is this folder's parent since only
                                                    // direct children are listed.
                                                    for (Map.Entry<String, f_older> entry : prj.folders.entrySet()) {
                                                        if (entry.getValue().folder.equals(met.cur_folder) && entry.getValue().str.equals(str)) {
                                                            Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                    }
                                                    // only the last path segment is the folder's own name
                                                    String pth = fld.pth.endsWith(fld.str)
                                                            ? fld.pth.substring(0, fld.pth.length() - fld.str.length()) + str
                                                            : fld.pth.replace(fld.str, str);
                                                    // the folders inside keep their place under the new path
                                                    for (String sub : del_folds) {
                                                        // Example: renaming "/Docs/Old" to "New" turns a
                                                        // subfolder path "/Docs/Old/A" into "/Docs/New/A";
                                                        // paths not starting with the old path are kept.
                                                        f_older sub_fold = prj.folders.get(sub);
                                                        if (sub_fold.pth.startsWith(fld.pth)) sub_fold.pth = pth + sub_fold.pth.substring(fld.pth.length());
                                                    }
                                                    // Name and path are set after the subfolders are
                                                    // moved, because that loop reads the old fld.pth.
                                                    fld.str = str;
                                                    fld.pth = pth;
                                                    prj.folders.put(fld.index, fld);
                                                    prj.cupdate = new Date();
                                                    ofice.projects.put(prj.index, prj);
                                                    host.upload_prj_files(prj, false);
                                                    host.show_appointment(ofice, context, host);

                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    txtUrl.setText("");
                                                }
                                            }).show();
                                } else {
                                    Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                }

                                return false;
                            }
                        });
                        popup.show();
                    }
                });
            } else {
                holder.card_pro.setVisibility(View.VISIBLE);
                // Remaining positions are files; with 2 folders, position 3 maps to
                // sorted_files[0] and position 5 to sorted_files[2].
                final Integer ii = position - folderscount - 1;
                holder.top_menu.setVisibility(View.GONE);

                final _file fle = sorted_files[ii];
                holder.file_str.setText(String.valueOf(fle.str));
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null up_filename means the file is not uploaded yet, so it is not
                        // opened and a toast is shown.
                        if(fle.up_filename!=null)
                        {
                            try {
                                host.open_file(fle, true, false);
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                        else
                        {
                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The small icon comes from the file extension; images also get a large preview
                // below.
                holder.file_img.setImageResource(get_file_icon(fle));
                if(fle.is_image())
                {
                    // The preview image is set even when hidden, so only visibility changes with
                    // view_file_mode.
                    host.set_file_to_image(fle, holder.larg_img);
                    if(ofice.view_file_mode == 0) {
                        holder.larg_img.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Any mode other than 0 hides the preview.
                        holder.larg_img.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.larg_img.setVisibility(View.GONE);
                }
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Menu with open, remove and download again; the third argument of
                        // open_file is false for open and true for download again.
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.file_menu, popup.getMenu());
                        popup.getMenu().findItem(R.id.menu_open_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if(fle.up_filename!=null)
                                {
                                    try {
                                        host.open_file(fle, true, false);
                                    } catch (Exception ex) {
                                        ex.getMessage();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }
                                return false;
                            }
                        });
                        popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                                        // The removed file is still captured as fle, so its index
                                        // and name stay readable for the event log after removal.
                                        prj.files.remove(fle.index);
                                        prj.add_file_event(ofice, 1, fle.index, fle.str);
                                        prj.cupdate = new Date();
                                        ofice.projects.put(prj.index, prj);
                                        host.upload_prj_files(prj, false);
                                        host.show_appointment(ofice, context, host);
                                        Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                                return false;
                            }
                        });
                        popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // Needs an uploaded file like plain open, then calls open_file
                                // with its last argument true.
                                if(fle.up_filename!=null)
                                {
                                    try {
                                        host.open_file(fle, true, true);
                                    } catch (Exception ex) {
                                        ex.getMessage();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });

                // Same removal as the menu's remove item, without a confirmation dialog.
                holder.del_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                                prj.files.remove(fle.index);
                                prj.add_file_event(ofice, 1, fle.index, fle.str);
                                prj.cupdate = new Date();
                                ofice.projects.put(prj.index, prj);
                                host.upload_prj_files(prj, false);
                                host.show_appointment(ofice, context, host);
                                Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });

            }
        }catch (Exception ex)
        {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps an extension with its leading dot, such as ".pdf", to an icon; matching is exact and
     * case sensitive, so ".PDF", an unknown extension or a null ext get the generic file icon.
     */
    int get_file_icon(_file fle)
    {
        if(fle.ext!=null) {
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
                case ".midi":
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
                case ".dxf":
                    return R.drawable.dwg;

            }
        }
        return R.drawable.file;
    }

    @Override
    public int getItemCount() {
        // One extra row for the toolbar, which is present even when the folder is empty; 2 folders
        // and 3 files give 6 rows.
        return filescount+folderscount+1;
    }

}
