/*
 * Lists the folders and files of one phase's open folder in a RecyclerView and lets the user move
 * up, create, rename and delete folders, and open, re-download and delete files. The constructor
 * takes a snapshot of cur_phase's entries whose folder field equals cur_phase.cur_folder, sorts
 * them and fixes the item count. Rows are laid out as one header row, then the folders, then the
 * files. Each change is written into cur_phase, copied back into project.phases and
 * office.projects, usually passed to host.upload_phase, and followed by host.show_phase, because
 * the snapshot arrays are assigned only in the constructor. Edits share one permission test built
 * from the phase owner, previ, locked and the project's archive flag.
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

import androidx.annotation.NonNull;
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
 * Adapter whose single row layout serves both as the header bar at position 0 and as a folder or
 * file card at every later position; onBindViewHolder switches which part is visible.
 */
public class phas_file_adapter extends RecyclerView.Adapter<phas_file_adapter.MyViewHolder> {
    Context context;
    office ofice;
    project project;
    phase cur_phase;
    /**
     * Files of the open folder in reverse natural order, read at position minus folderscount minus
     * 1.
     */
    _file [] sorted_files;
    /**
     * Folders of the open folder in reverse natural order, read at position minus 1.
     */
    f_older [] sorted_folders;
    Integer mode=0;
    /**
     * Keyed by each file's index string, so two files with the same index collapse into one entry
     * before sorting.
     */
    Map<String, _file> files = new TreeMap<String, _file>();
    Map<String, f_older> folders = new TreeMap<String, f_older>();
    /**
     * Sizes cached at construction; getItemCount relies on them matching the lengths of the two
     * sorted arrays.
     */
    Integer filescount=0;
    Integer folderscount=0;
    Object placeholder=null;
    phase ex_phase;
    /**
     * Used as the Context for Toasts, dialogs and popup menus, and called to upload, open and
     * redraw.
     */
    body host;
    lang lng;

    /**
     * Builds the snapshot from office's current project and phase, keeping only the open folder's
     * direct children, then sorts both lists and stores the host and language for later use.
     */
    public phas_file_adapter(office office, Context ctx,body body, lang language) {
        context = ctx;
        ofice = office;
        // office.projects and project.phases are read with office's cur_project and cur_phase
        // keys; the adapter keeps the objects it gets back, so edits through cur_phase change the
        // shared data itself.
        project = ofice.projects.get(ofice.cur_project);
        cur_phase = project.phases.get(ofice.cur_phase);
        folders = new TreeMap<String, f_older>();
        for (Map.Entry<String, f_older> entry : cur_phase.folders.entrySet()) {
            // Only direct children are kept: a folder is listed when its folder field equals
            // cur_folder, not when cur_folder merely appears among its parents.
            if(entry.getValue().folder.equals(cur_phase.cur_folder))
            {
                folders.put(entry.getValue().index,entry.getValue());
            }

        }
        // When the current user's job_index is "9", only files whose notice is "1" or "2" are
        // listed; other users see every file in the folder. Example: a folder with files of notice
        // "0", "1" and "2" shows two files to such a user and three to others.
        if(ofice.cur_user.job_index.equals("9"))
        {
            files = new TreeMap<String, _file>();
            for (Map.Entry<String, _file> entry : cur_phase.files.entrySet()) {
                if(entry.getValue().folder.equals(cur_phase.cur_folder)&&(entry.getValue().notice.equals("1")||entry.getValue().notice.equals("2")))
                {
                    files.put(entry.getValue().index,entry.getValue());
                }

            }
        }else
        {
            files = new TreeMap<String, _file>();
            for (Map.Entry<String, _file> entry : cur_phase.files.entrySet()) {
                if(entry.getValue().folder.equals(cur_phase.cur_folder))
                {
                    files.put(entry.getValue().index,entry.getValue());
                }

            }
        }

        // toArray with a zero-length array lets the collection allocate an array of exactly the
        // right size and element type.
        sorted_files = files.values().toArray(new _file[0]);
        sorted_folders = folders.values().toArray(new f_older[0]);

        // Collections.reverseOrder compares through each element's own compareTo, so _file and
        // f_older must implement Comparable or the sort throws ClassCastException; the final order
        // therefore comes from that compareTo, not from the TreeMap keys.
        Arrays.sort(sorted_files, Collections.reverseOrder());
        Arrays.sort(sorted_folders, Collections.reverseOrder());
        filescount = files.size();
        folderscount = folders.size();
        host = body;
        lng =language;
    }

    @NonNull
    @Override
    public phas_file_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_row_large2, parent, false);
        return new phas_file_adapter.MyViewHolder(view);
    }

    /**
     * Picks the row kind from position. With 2 folders and 3 files getItemCount is 6: position 0
     * is the header, positions 1 and 2 show sorted_folders[0] and [1], and positions 3 to 5 show
     * sorted_files[0] to [2], so position 4 gives 4 - 2 - 1 = 1.
     */
    @Override
    public  void onBindViewHolder(@NonNull phas_file_adapter.MyViewHolder holder, int position) {
        // Any exception during binding reaches the outer handler and is discarded, so a row that
        // fails part-way keeps whatever views were already set.
        try {
            // Rows are recycled, so each branch sets top_menu and card_pro visibility explicitly;
            // a view bound as the header may later be reused for a card and the reverse.
            if(position==0)
            {
                holder.top_menu.setVisibility(View.VISIBLE);
                holder.card_pro.setVisibility(View.GONE);
                // A non-empty cur_folder means a folder is open, so the up button, path label and
                // divider appear and the label shows that folder's pth, such as "/Plans/Site".
                if(!cur_phase.cur_folder.equals("")){
                    holder.up_folder.setVisibility(View.VISIBLE);
                    holder.fold_path.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    // The path is looked up by cur_folder in cur_phase.folders, so a non-empty
                    // cur_folder must name a folder present in that map.
                    holder.fold_path.setText(""+cur_phase.folders.get(cur_phase.cur_folder).pth);
                }else
                {
                    holder.up_folder.setVisibility(View.GONE);
                    holder.fold_path.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);

                }
                // The host is given the up button on every header bind, so it always holds the
                // view currently showing it.
                host.bck_button=holder.up_folder;


                holder.up_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going up sets cur_folder to the open folder's own folder field, which is
                        // its parent's index or empty at the top; the new location is written into
                        // the office maps but not sent to upload_phase.
                        if(!cur_phase.cur_folder.equals(""))
                        {
                            f_older fld=cur_phase.folders.get(cur_phase.cur_folder);
                            cur_phase.cur_folder= fld.folder;
                            cur_phase.cupdate = new Date();
                            project.cupdate = new Date();
                            project.phases.put(cur_phase.index, cur_phase);
                            ofice.projects.put(project.index, project);
                            // This adapter's arrays are assigned only in its constructor, so
                            // notifying it would show the old snapshot; the redraw after
                            // navigation is left to host.show_phase.
                            host.show_phase(ofice,context,host);
                        }


                    }
                });

                holder.view_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the office-wide view_file_mode between 0 and 1, and any other
                        // value becomes 0; image rows show their large preview only in mode 0.
                        if(ofice.view_file_mode==0)
                        {
                            ofice.view_file_mode=1;
                        }else
                        {
                            ofice.view_file_mode=0;
                        }
                        host.show_phase(ofice,context,host);

                    }
                });


                holder.add_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Permission rule used by every editing action here: allowed only when the
                        // user's index equals the phase's user_id, or previ is 2, or the phase is
                        // unlocked, and in every case the project's is_archive is 0. Example: on a
                        // locked phase a different user with previ 1 is refused, with previ 2 and
                        // is_archive 0 allowed, and with is_archive 1 refused whatever else holds.
                        if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                        {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                        }else
                        {
                            host.upload_file(0,"","");

                        }

                    }
                });

                holder.add_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                        {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                        }else
                        {
                            // The EditText is captured by the Ok listener, which reads its text
                            // only when the button is pressed.
                            final EditText txtUrl = new EditText(host);
                            // Set the default text
                            txtUrl.setText("");

                            new AlertDialog.Builder(host)
                                    .setTitle("Please Input Folder Name")
                                    .setMessage("")
                                    .setView(txtUrl)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            String str = txtUrl.getText().toString();
                                            // An empty name closes the dialog with no change; the
                                            // text is not trimmed, so a name of only spaces is
                                            // accepted.
                                            if(str.equals("")){
                                                return;
                                            }
                                            Integer cont =0;
                                            // Names must be unique only among siblings, the
                                            // folders whose folder field equals cur_folder; equals
                                            // is exact and case-sensitive, so "Plans" and "plans"
                                            // can coexist.
                                            for (Map.Entry<String, f_older> entry : cur_phase.folders.entrySet()) {
                                                if(entry.getValue().folder.equals(cur_phase.cur_folder)&&entry.getValue().str.equals(str))
                                                {
                                                    Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                    return;

                                                }
                                            }
                                            f_older fld  = new f_older();
                                            // The key from host.get_index serves both as the map
                                            // key and as the folder value that this folder's
                                            // children will later store.
                                            fld.index = host.get_index();
                                            fld.str = str;
                                            fld.phs_index=cur_phase.index;
                                            fld.pro_index=cur_phase.pro_index;
                                            // Each folder stores its display path and the full
                                            // chain of ancestor indexes. At the top level "Plans"
                                            // gets pth "/Plans" and no parents; inside folder "p1"
                                            // with pth "/Plans" and parents {}, "Site" gets pth
                                            // "/Plans/Site" and parents {"p1"}.
                                            if(cur_phase.cur_folder.equals(""))
                                            {
                                                fld.folder="";
                                                fld.pth="/"+str;
                                                fld.parents= new String[0];
                                            }else
                                            {
                                                fld.folder=cur_phase.cur_folder;
                                                fld.pth=cur_phase.folders.get(cur_phase.cur_folder).pth+"/"+str;
                                                // The parents array is one longer than the parent's:
                                                // the loop copies the parent's ancestors in order
                                                // and the last slot gets the parent itself, the
                                                // chain that delete and rename later search to find
                                                // descendants.
                                                fld.parents= new String[cur_phase.folders.get(cur_phase.cur_folder).parents.length+1];
                                                for(Integer ii=0;ii<fld.parents.length-1;ii++)
                                                {
                                                    fld.parents[ii]= cur_phase.folders.get(cur_phase.cur_folder).parents[ii];
                                                }
                                                fld.parents[fld.parents.length-1]= cur_phase.cur_folder;
                                                fld.folder= cur_phase.cur_folder;

                                            }
                                            // The new folder is stored in cur_phase, then the
                                            // phase and project get fresh cupdate dates and are
                                            // written back into their enclosing maps before the
                                            // upload and the redraw.
                                            cur_phase.folders.put(fld.index, fld);
                                            cur_phase.cupdate = new Date();
                                            project.cupdate = new Date();
                                            project.phases.put(cur_phase.index, cur_phase);
                                            ofice.projects.put(project.index, project);
                                            // upload_phase gets the changed phase and project with
                                            // flags false and true; folder creation, rename and
                                            // every deletion in this adapter pass the same flags.
                                            host.upload_phase(cur_phase,project,false,true);
                                            host.show_phase(ofice,context,host);


                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            txtUrl.setText("");
                                        }
                                    })
                                    .show();



                        }

                    }
                });


            }else if(position<(folderscount+1))
            {
                holder.card_pro.setVisibility(View.VISIBLE);
                holder.top_menu.setVisibility(View.GONE);
                // Position 1 maps to index 0 because position 0 is the header.
                Integer ii = position - 1;
                f_older fld =  sorted_folders[ii];
                holder.file_str.setText(String.valueOf(fld.str));
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            // phs_index and pro_index are set from the current phase right before
                            // opening, so the folder handed to open_folder carries the phase it is
                            // shown in; exceptions from opening are swallowed.
                            fld.phs_index=cur_phase.index;
                            fld.pro_index=cur_phase.pro_index;
                            host.open_folder(fld);
                        }catch (Exception e)
                        {
                            e.getMessage();

                        }

                    }
                });
                // Folder rows hide the large preview, keep the menu button visible and clear any
                // delete listener a recycled file row left on del_img, so tapping delete on a
                // folder does nothing.
                holder.file_img.setImageResource(R.drawable.folder24);
                holder.larg_img.setVisibility(View.GONE);
                holder.redown_img.setVisibility(View.VISIBLE);
                holder.del_img.setOnClickListener(null);

                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        // The popup offers remove and rename, and each applies the shared
                        // permission rule before changing anything.
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.folder_menu, popup.getMenu());

                        popup.getMenu().findItem(R.id.menu_remove_folder).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {


                                        try {
                                            if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                                            {
                                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                                            }else
                                            {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(host);
                                                alertDialogBuilder.setTitle("Delete Folder Warning?");
                                                alertDialogBuilder.setMessage("Click yes to Delete!").setCancelable(false)
                                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                                // Deletion gathers the whole subtree first: files
                                                                // directly in the folder, then every folder whose
                                                                // parents array contains this folder's index, which
                                                                // covers all depths because parents lists every
                                                                // ancestor, plus the files inside each of those.
                                                                ArrayList<String> del_folds= new ArrayList<String>(0);
                                                                ArrayList<String> del_files= new ArrayList<String>(0);

                                                                for (Map.Entry<String, _file> entry : cur_phase.files.entrySet()) {
                                                                    if(entry.getValue().folder.equals(fld.index))
                                                                    {
                                                                        del_files.add(entry.getValue().index);
                                                                    }
                                                                }

                                                                // The parents test wraps the array with
                                                                // Arrays.asList, so each folder needs a non-null
                                                                // parents array; folders made by this adapter always
                                                                // get one, empty at the top level.
                                                                for (Map.Entry<String, f_older> entry : cur_phase.folders.entrySet()) {
                                                                    if(Arrays.asList(entry.getValue().parents).contains(fld.index)){
                                                                        del_folds.add(entry.getValue().index);
                                                                        for (Map.Entry<String, _file> entry2 : cur_phase.files.entrySet()) {
                                                                            if(entry2.getValue().folder.equals(entry.getValue().index))
                                                                            {
                                                                                del_files.add(entry2.getValue().index);
                                                                            }
                                                                        }
                                                                    }
                                                                }


                                                                // Files are logged with add_file_event before they
                                                                // are removed, because the call reads each file's
                                                                // str back from cur_phase.files and would find no
                                                                // entry after removal; the folder itself is removed
                                                                // last.
                                                                for(int ii=0;ii<del_folds.size();ii++)
                                                                {
                                                                    cur_phase.folders.remove(del_folds.get(ii));
                                                                }
                                                                for(int ii=0;ii<del_files.size();ii++)
                                                                {
                                                                    cur_phase.add_file_event(ofice,1,del_files.get(ii).toString(),cur_phase.files.get(del_files.get(ii)).str);
                                                                    cur_phase.files.remove(del_files.get(ii));
                                                                }

                                                                cur_phase.folders.remove(fld.index);
                                                                cur_phase.cupdate = new Date();
                                                                project.cupdate = new Date();
                                                                project.phases.put(cur_phase.index, cur_phase);
                                                                ofice.projects.put(project.index, project);
                                                                host.upload_phase(cur_phase,project,false,true);
                                                                host.show_phase(ofice,context,host);

                                                                Toast.makeText(context, "Folder Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        dialog.cancel();
                                                    }
                                                });

                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();




                                            }
                                        }catch (Exception e)
                                        {
                                            e.getMessage();
                                        }





                                        return false;
                                    }
                                });

                        popup.getMenu().findItem(R.id.menu_rename_folder).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        // Rename proceeds only for a folder whose whole subtree
                                        // holds no files; empty subfolders are allowed and have
                                        // their paths rewritten below.
                                        if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                                        {
                                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                                        }else
                                        {
                                            // Same subtree walk as deletion: direct files, then
                                            // descendants found through their parents arrays and
                                            // the files inside them.
                                            ArrayList<String> sub_folds= new ArrayList<String>(0);
                                            ArrayList<String> sub_files= new ArrayList<String>(0);

                                            for (Map.Entry<String, _file> entry : cur_phase.files.entrySet()) {
                                                if(entry.getValue().folder.equals(fld.index))
                                                {
                                                    sub_files.add(entry.getValue().index);
                                                }
                                            }

                                            for (Map.Entry<String, f_older> entry : cur_phase.folders.entrySet()) {
                                                if(Arrays.asList(entry.getValue().parents).contains(fld.index)){
                                                    sub_folds.add(entry.getValue().index);
                                                    for (Map.Entry<String, _file> entry2 : cur_phase.files.entrySet()) {
                                                        if(entry2.getValue().folder.equals(entry.getValue().index))
                                                        {
                                                            sub_files.add(entry2.getValue().index);
                                                        }
                                                    }
                                                }
                                            }
                                            // One file anywhere in the subtree blocks renaming,
                                            // for example a single file two levels down in an
                                            // otherwise empty chain.
                                            if(sub_files.size()>0)
                                            {
                                                Toast.makeText(host, "The Folder Is not Empty !!", Toast.LENGTH_SHORT).show();
                                                return false;
                                            }

                                            final EditText txtUrl = new EditText(host);
                                            // Set the default text
                                            txtUrl.setText("");

                                            new AlertDialog.Builder(host)
                                                    .setTitle("Please Input Folder Name")
                                                    .setMessage("")
                                                    .setView(txtUrl)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {

                                                            String str = txtUrl.getText().toString();
                                                            if(str.equals("")){
                                                                return;
                                                            }
                                                            Integer cont =0;
                                                            // Duplicate check among the renamed folder's
                                                            // siblings; fld is itself in cur_folder, so entering
                                                            // its current name matches fld and is rejected as
                                                            // already existing.
                                                            for (Map.Entry<String, f_older> entry : cur_phase.folders.entrySet()) {
                                                                if(entry.getValue().folder.equals(cur_phase.cur_folder)&&entry.getValue().str.equals(str))
                                                                {
                                                                    Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                                    return;

                                                                }
                                                            }

                                                            // only the last path segment is the folder's own name
                                                            String pth=fld.pth.endsWith(fld.str)
                                                                    ? fld.pth.substring(0, fld.pth.length()-fld.str.length())+str
                                                                    : fld.pth.replace(fld.str,str);
                                                            // the empty subfolders' paths start with the folder's own
                                                            for (String sub : sub_folds) {
                                                                // Each empty subfolder whose path starts with the
                                                                // old path plus "/" gets the new prefix: renaming
                                                                // "/Plans/Site" to "Yard" turns "/Plans/Site/A" into
                                                                // "/Plans/Yard/A". This must run before fld.pth is
                                                                // overwritten, because it reads the old path.
                                                                f_older sub_fold = cur_phase.folders.get(sub);
                                                                if (sub_fold.pth.startsWith(fld.pth+"/")) sub_fold.pth = pth + sub_fold.pth.substring(fld.pth.length());
                                                            }
                                                            // Index, parents and the children's folder fields
                                                            // stay as they are; only the name and the paths
                                                            // change.
                                                            fld.str=str;
                                                            fld.pth=pth;

                                                            cur_phase.folders.put(fld.index, fld);
                                                            cur_phase.cupdate = new Date();
                                                            project.cupdate = new Date();
                                                            project.phases.put(cur_phase.index, cur_phase);
                                                            ofice.projects.put(project.index, project);
                                                            host.upload_phase(cur_phase,project,false,true);
                                                            host.show_phase(ofice,context,host);


                                                        }
                                                    })
                                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            txtUrl.setText("");
                                                        }
                                                    })
                                                    .show();



                                        }

                                        return false;
                                    }
                                });

                        popup.show();
                    }
                });



            }else
            {
                holder.card_pro.setVisibility(View.VISIBLE);
                // Files follow the folders, so the header and folderscount are subtracted; with 2
                // folders, position 3 is sorted_files[0].
                Integer ii =position-folderscount-1;
                holder.top_menu.setVisibility(View.GONE);
                _file fle =  sorted_files[ii];
                holder.file_str.setText(String.valueOf(fle.str));
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A file without up_filename cannot be opened and gets a Toast instead;
                        // exceptions from opening are swallowed.
                        if (fle.up_filename != null) {

                            try {
                                host.open_file(fle, true,false);
                            } catch (Exception e) {
                                e.getMessage();

                            }
                        } else {
                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                holder.file_img.setImageResource(get_file_icon(fle));
                // The preview is loaded into larg_img for every image whatever the mode;
                // view_file_mode decides only whether it is visible.
                if(fle.is_image()){
                    host.set_file_to_image(fle,holder.larg_img);
                    if(ofice.view_file_mode==0)
                    {
                        holder.larg_img.setVisibility(View.VISIBLE);

                    }else
                    {
                        holder.larg_img.setVisibility(View.GONE);

                    }

                }else
                {
                    holder.larg_img.setVisibility(View.GONE);
                }

                // Open and re-download both call host.open_file with the same first two arguments
                // and differ only in the third, false for open and true for re-download; remove
                // applies the permission rule.
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.file_menu, popup.getMenu());

                        popup.getMenu().findItem(R.id.menu_open_file).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (fle.up_filename != null) {

                                            try {
                                                host.open_file(fle, true,false);
                                            } catch (Exception e) {
                                                e.getMessage();

                                            }
                                        } else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();

                                        }
                                        return false;
                                    }
                                });

                        popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        try {
                                            if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                                            {
                                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                                            }else
                                            {
                                                // Here removal can come before add_file_event
                                                // because the event uses fle's own index and str,
                                                // with no lookup in cur_phase.files.
                                                cur_phase.files.remove(fle.index);
                                                cur_phase.add_file_event(ofice,1,fle.index,fle.str);
                                                cur_phase.cupdate = new Date();
                                                project.cupdate = new Date();
                                                project.phases.put(cur_phase.index, cur_phase);
                                                ofice.projects.put(project.index, project);
                                                host.upload_phase(cur_phase,project,false,true);
                                                host.show_phase(ofice,context,host);

                                                Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e)
                                        {
                                            e.getMessage();
                                        }
                                        return false;
                                    }
                                });

                        popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (fle.up_filename != null) {

                                            try {
                                                host.open_file(fle, true,true);
                                            } catch (Exception e) {
                                                e.getMessage();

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



                // The delete button repeats the popup's remove action directly, with no
                // confirmation dialog.
                holder.del_img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if(!(ofice.cur_user.index.equals(cur_phase.user_id)||ofice.cur_user.previ==2||!cur_phase.locked)||project.is_archive!=0)
                            {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();

                            }else
                            {
                                // Same steps as the popup remove: the file leaves cur_phase.files,
                                // an event with code 1 is recorded, and the phase is written back,
                                // uploaded and redrawn.
                                cur_phase.files.remove(fle.index);
                                cur_phase.add_file_event(ofice,1,fle.index,fle.str);
                                cur_phase.cupdate = new Date();
                                project.cupdate = new Date();
                                project.phases.put(cur_phase.index, cur_phase);
                                ofice.projects.put(project.index, project);
                                host.upload_phase(cur_phase,project,false,true);
                                host.show_phase(ofice,context,host);

                                Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e)
                        {
                            e.getMessage();
                        }
                    }});

            }


        }catch (Exception e)
        {

        }


    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty folder still yields a single row holding the
        // toolbar.
        return filescount+folderscount+1;
    }

    /**
     * Holds both the header views and the card views of one row; each is looked up once here and
     * reused on every rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView file_str;
        ImageView file_img;
        ImageView redown_img;
        ImageView del_img;
        GifImageView larg_img;
        LinearLayout down_layer;

        LinearLayout top_menu;
        CardView card_pro;
        TextView add_folder;
        TextView up_folder;
        TextView add_file;
        TextView view_file;
        TextView fold_path;
        LinearLayout line;



        /**
         * Every view is found by id in the shared layout, so the row layout must define each of
         * these ids for binding to reach it.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            file_str = itemView.findViewById(R.id.file_str);
            file_img = itemView.findViewById(R.id.file_img);
            redown_img = itemView.findViewById(R.id.redownload);
            del_img = itemView.findViewById(R.id.delete_file);
            larg_img = itemView.findViewById(R.id.file_big_img);
            down_layer = itemView.findViewById(R.id.down_layer);

            top_menu =itemView.findViewById(R.id.top_menu);
            card_pro =itemView.findViewById(R.id.card_pro);
            add_folder =itemView.findViewById(R.id.add_folder);
            up_folder =itemView.findViewById(R.id.up_folder);
            add_file =itemView.findViewById(R.id.add_file);
            view_file =itemView.findViewById(R.id.view_file);
            fold_path =itemView.findViewById(R.id.fold_path);
            line =itemView.findViewById(R.id.line);


        }

    }


    /**
     * Maps a file's ext string to a drawable by exact, case-sensitive match, so ".PNG" or any
     * extension not listed gets the generic file icon.
     */
    int get_file_icon(_file fle) {
        int icon=  R.drawable.file;
        // A null ext skips the switch, which would otherwise throw NullPointerException when
        // switching on a null String, and keeps the generic icon.
        if (fle.ext != null) {
            switch (fle.ext) {

                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".gif":
                case ".bmp":
                    icon = R.drawable.png;
                    break;
                case ".mp3":
                case ".wav":
                case ".ogg":
                case "midi":
                    icon = R.drawable.mp3;
                    break;
                case ".jsp":
                case ".html":
                case ".htm":
                case ".js":
                case ".php":
                    icon = R.drawable.html;
                    break;
                case ".txt":
                case ".c":
                case ".cpp":
                case ".xml":
                case ".py":
                case ".json":
                case ".log":
                    icon = R.drawable.txt;
                    break;
                case ".jar":
                case ".zip":
                case ".rar":
                case ".gz":
                    icon = R.drawable.zip;
                    break;
                case ".xls":
                case ".xlsx":
                    icon = R.drawable.xls;
                    break;
                case ".doc":
                case ".docx":
                    icon = R.drawable.doc;
                    break;
                case ".pdf":
                    icon = R.drawable.pdf;
                    break;
                case ".ppt":
                case ".pptx":
                    icon = R.drawable.ppt;
                    break;
                case ".dwg":
                case "dxf":
                    icon = R.drawable.dwg;
                    break;

            }
        }
        return icon;
    }
}
