/*
 * Lists the folders and files of ofice's current project, one folder level at a time, as rows of a
 * RecyclerView, starting from the project's cur_folder. The constructor chooses which folders and
 * files to show (only files whose notice is "1" or "2", and the folders leading to them, when the
 * user's job_index is "9"), sorts them and caches their counts. onBindViewHolder then maps each
 * position to the toolbar row, a folder row or a file row and wires their click handlers.
 * Creating, renaming or deleting a folder and deleting a file update project, stamp cupdate, put
 * the project back into ofice.projects, call host.upload_prj_files and then host.show_project; the
 * up button does the same without the upload. The adapter never refreshes its cached lists itself.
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
 * Adapter whose item count is the toolbar row plus the cached folder and file counts; every row
 * uses the same inflated layout, and binding switches its parts on or off.
 */
public class pro_file_adapter extends RecyclerView.Adapter<pro_file_adapter.MyViewHolder> {

    Context context;
    Map<String, _file> files = new TreeMap<String, _file>();
    /**
     * Visible direct children of project.cur_folder, keyed by folder index.
     */
    Map<String, f_older> folders = new TreeMap<String, f_older>();
    project project;
    office ofice;
    Integer mode = 0;
    /**
     * Cached sizes of files and folders; getItemCount and the position arithmetic in
     * onBindViewHolder depend on them matching the lengths of sorted_files and sorted_folders,
     * which they do because both come from the same maps.
     */
    Integer filescount = 0;
    Integer folderscount = 0;
    /**
     * Values of files and folders after sorting, indexed directly by row position; the map keys
     * are not kept here, so each entry is only known by its own index field.
     */
    _file[] sorted_files;
    f_older[] sorted_folders;
    phase ex_phase;
    body host;
    lang lng;

    /**
     * Builds the listing once from ofice.projects.get(ofice.cur_project): it first sets every
     * folder's visible flag, then collects the visible children of cur_folder and the files for
     * this level, sorts both arrays and stores the counts. Nothing is recomputed later, so any
     * change to cur_folder or the project's maps only appears once host builds the list again.
     */
    public pro_file_adapter(office offc, Context pcontext, body call, lang lang1) {
        context = pcontext;
        ofice = offc;
        project = ofice.projects.get(ofice.cur_project);
        // For a job_index of "9", a folder is shown only when it holds a file with notice "1" or
        // "2" or is an ancestor of such a folder.
        if (ofice.cur_user.job_index.equals("9")) {
            Map<String, _file> client_files = new TreeMap<String, _file>();
            for (_file file : project.files.values()) {
                if (file.notice.equals("1") || file.notice.equals("2")) {
                    client_files.put(file.index, file);
                }
            }
            // All folders start hidden, so the only folders marked visible are those reached from
            // a qualifying file below.
            for (f_older fld : project.folders.values()) {
                fld.visible = false;
                // Putting a value back under a key the map already holds replaces it without a
                // structural change, so the loop over the same map carries on.
                project.folders.put(fld.index, fld);
            }
            // Files at the top level have an empty folder field and mark nothing; any other file
            // marks the folder that directly holds it.
            for (_file fle : client_files.values()) {
                if (!fle.folder.equals("")) {
                    f_older fld = project.folders.get(fle.folder);
                    fld.visible = true;
                    project.folders.put(fld.index, fld);
                }
            }
            // Climbs the folder field from each visible folder until it reaches the empty top
            // level. For a file in C, where C's folder is B, B's folder is A and A's folder is
            // empty, C was marked above and this walk marks B and then A.
            for (f_older fld : project.folders.values()) {
                if (fld.visible) {
                    if (!fld.folder.equals("")) {
                        String par_folder = fld.folder;
                        while (!par_folder.equals("")) {
                            f_older fldd = project.folders.get(par_folder);
                            fldd.visible = true;
                            project.folders.put(fldd.index, fldd);
                            par_folder = fldd.folder;
                        }
                    }
                }
            }
        } else {
            // For every other job_index all folders are visible, which also clears flags left by
            // an earlier "9" pass on the same project objects.
            for (f_older fld : project.folders.values()) {
                fld.visible = true;
                project.folders.put(fld.index, fld);
            }
        }

        // Only visible folders whose parent field equals cur_folder become rows, so deeper folders
        // appear after navigating into them.
        folders = new TreeMap<String, f_older>();
        for (Map.Entry<String, f_older> entry : project.folders.entrySet()) {
            if (entry.getValue().folder.equals(project.cur_folder) && entry.getValue().visible) {
                folders.put(entry.getValue().index, entry.getValue());
            }
        }
        if (ofice.cur_user.job_index.equals("9")) {
            files = new TreeMap<String, _file>();
            // Project files are matched on their folder field against cur_folder, then kept only
            // when notice is "1" or "2".
            for (Map.Entry<String, _file> entry : project.files.entrySet()) {
                if (entry.getValue().folder.equals(project.cur_folder)) {
                    if (entry.getValue().notice.equals("1") || entry.getValue().notice.equals("2")) {
                        files.put(entry.getValue().index, entry.getValue());
                    }
                }
            }
            if (project.cur_folder.equals("")) {
                // at the root, phase files are listed too, keyed as "<phase>-<file>"
                for (phase phs : project.phases.values()) {
                    // Phase files are not matched against cur_folder; the notice filter is the
                    // only test they pass through.
                    for (Map.Entry<String, _file> entry : phs.files.entrySet()) {
                        if (entry.getValue().notice.equals("1") || entry.getValue().notice.equals("2")) {
                            files.put(phs.index + "-" + entry.getValue().index, entry.getValue());
                        }
                    }
                }
            }
        } else {
            // Other users see every project file in the current folder whatever its notice, and no
            // phase files.
            files = new TreeMap<String, _file>();
            for (Map.Entry<String, _file> entry : project.files.entrySet()) {
                if (entry.getValue().folder.equals(project.cur_folder)) {
                    files.put(entry.getValue().index, entry.getValue());
                }
            }
        }
        // toArray with an empty array lets the call allocate an array of the map's exact size.
        sorted_files = files.values().toArray(new _file[0]);
        sorted_folders = folders.values().toArray(new f_older[0]);
        // Collections.reverseOrder() casts the elements to Comparable, so _file and f_older must
        // implement it; rows follow the reverse of that natural order, not the TreeMap key order.
        Arrays.sort(sorted_files, Collections.reverseOrder());
        Arrays.sort(sorted_folders, Collections.reverseOrder());
        // Taken after the maps are final, so they equal the array lengths used when positions are
        // mapped.
        filescount = files.size();
        folderscount = folders.size();
        host = call;
        lng = lang1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row layout and no view types, so a recycled view may carry any earlier
        // row's state and each branch of onBindViewHolder has to reset the parts it relies on.
        View itemView = LayoutInflater.from(context).inflate(R.layout.file_row_large2, parent, false);


        return new MyViewHolder(itemView);
    }

    // Row 0 is the toolbar, then the folders, then the files.
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Any exception while binding stops work on that row and leaves it with whatever was set
        // before the failure.
        try {

            // Position 0 is always the toolbar, even when the folder and the file lists are both
            // empty.
            if (position == 0) {
                holder.top_menu.setVisibility(View.VISIBLE);
                holder.card_pro.setVisibility(View.GONE);
                // The path line and the up button appear only inside a folder; the text comes from
                // the current folder's stored pth.
                if (!project.cur_folder.equals("")) {
                    holder.up_folder.setVisibility(View.VISIBLE);
                    holder.fold_path.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.fold_path.setText("" + project.folders.get(project.cur_folder).pth);
                } else {
                    holder.up_folder.setVisibility(View.GONE);
                    holder.fold_path.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
                // Passes this row's up button to host through its bck_button field each time the
                // toolbar is bound.
                host.bck_button = holder.up_folder;

                holder.up_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves one level up by switching cur_folder to the current folder's
                        // parent field; at the top level the click does nothing. From a folder B
                        // whose parent is A, cur_folder becomes A, and from A it becomes empty.
                        if (!project.cur_folder.equals("")) {
                            f_older fld = project.folders.get(project.cur_folder);
                            project.cur_folder = fld.folder;
                            project.cupdate = new Date();
                            ofice.projects.put(project.index, project);
                            host.show_project(ofice, context, host);
                        }
                    }
                });
                holder.view_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips between 0 and 1, and any other value goes to 0; in mode 0 image
                        // files show a large preview, in mode 1 they do not.
                        if (ofice.view_file_mode == 0) {
                            ofice.view_file_mode = 1;
                        } else {
                            ofice.view_file_mode = 0;
                        }
                        host.show_project(ofice, context, host);
                    }
                });
                holder.add_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Editing needs previ equal to 2 or a positive prev_pro_data, and the
                        // project's is_archive must be 0; the same test guards each edit in this
                        // adapter.
                        if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0) {
                            host.upload_file(1, "", "");
                        } else {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.add_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0) {
                            // A fresh EditText per click, because a view can only be attached to
                            // one dialog.
                            final EditText txtUrl = new EditText(host);

                            txtUrl.setText("");
                            new AlertDialog.Builder(host)
                                    .setTitle("Please Input Folder Name").setMessage("").setView(txtUrl)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String str = txtUrl.getText().toString();
                                            // An empty name closes the dialog and creates nothing,
                                            // with no message.
                                            if (str.equals("")) {
                                                return;
                                            }
                                            // The name is compared with every folder whose parent
                                            // is cur_folder, hidden ones included, using a
                                            // case-sensitive equals, so "Docs" and "docs" may both
                                            // exist.
                                            for (Map.Entry<String, f_older> entry : project.folders.entrySet()) {
                                                if (entry.getValue().folder.equals(project.cur_folder)) {
                                                    if (entry.getValue().str.equals(str)) {
                                                        Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                }
                                            }
                                            f_older fld = new f_older();
                                            // The new folder's index comes from host.get_index()
                                            // and becomes its key in project.folders.
                                            fld.index = host.get_index();
                                            fld.str = str;
                                            fld.pro_index = project.index;
                                            fld.phs_index = "";
                                            // A top-level folder has an empty parent field, a path
                                            // of "/" plus its name, and an empty parents array.
                                            if (project.cur_folder.equals("")) {
                                                fld.folder = "";
                                                fld.pth = "/" + str;
                                                fld.parents = new String[0];
                                            } else {
                                                fld.folder = project.cur_folder;
                                                fld.pth = project.folders.get(project.cur_folder).pth + "/" + str;
                                                // parents is the parent's own parents with the
                                                // parent's index appended, listing ancestors from
                                                // the top down. Creating B inside A (index a, path
                                                // "/A", parents empty) gives path "/A/B" and parents
                                                // [a]; creating C inside B (index b) gives "/A/B/C"
                                                // and [a, b]. Folder deletion relies on this array
                                                // to find descendants.
                                                fld.parents = new String[project.folders.get(project.cur_folder).parents.length + 1];
                                                for (Integer ii = 0; ii < fld.parents.length - 1; ii++) {
                                                    fld.parents[ii] = project.folders.get(project.cur_folder).parents[ii];
                                                }
                                                fld.parents[fld.parents.length - 1] = project.cur_folder;
                                                fld.folder = project.cur_folder;
                                            }
                                            // Stores the folder, stamps the project, saves it in
                                            // ofice, uploads and rebuilds the list so the new
                                            // folder appears as a row.
                                            project.folders.put(fld.index, fld);
                                            project.cupdate = new Date();
                                            ofice.projects.put(project.index, project);
                                            host.upload_prj_files(project, false);
                                            host.show_project(ofice, context, host);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            txtUrl.setText("");
                                        }
                                    })
                                    .show();
                        } else {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (position < folderscount + 1) {
                // Folder rows take positions 1 to folderscount; the resign area is hidden because
                // a recycled file row may have shown it.
                holder.file_resign_layout.setVisibility(View.GONE);
                holder.card_pro.setVisibility(View.VISIBLE);
                holder.top_menu.setVisibility(View.GONE);
                // Position 1 maps to sorted_folders[0]; with three folders, position 3 maps to
                // sorted_folders[2].
                Integer ii = position - 1;
                final f_older fld = sorted_folders[ii];
                holder.file_str.setText(String.valueOf(fld.str));
                // Tapping the card hands the folder to host.open_pro_folder; any exception there
                // is caught and dropped.
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            host.open_pro_folder(fld);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });
                // Folders show the folder icon and never the large image preview.
                holder.file_img.setImageResource(R.drawable.folder24);
                holder.larg_img.setVisibility(View.GONE);


                // On folder rows this image anchors the folder menu, with delete and rename
                // entries.
                holder.redown_img.setVisibility(View.VISIBLE);

                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.folder_menu, popup.getMenu());
                        // Delete removes the folder, every folder below it and the files in all of
                        // them, after a confirmation.
                        popup.getMenu().findItem(R.id.menu_remove_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (!((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0)) {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Folders with these four exact names are refused at any
                                        // depth; the test is by name, not by index.
                                        if (fld.str.equals("Inspections") || fld.str.equals("Meetings") || fld.str.equals("Stages") || fld.str.equals("Private")) {
                                            Toast.makeText(context, "Can't Delete This Folder!!", Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                        // setCancelable(false) means the dialog closes only
                                        // through Yes or No.
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(host);
                                        // set title
                                        alertDialogBuilder.setTitle("Delete Folder Warning?");
                                        // set dialog message
                                        alertDialogBuilder
                                                .setMessage("Click yes to Delete!")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Collects folder and file indexes first and removes
                                                        // them afterwards, since removing entries while
                                                        // iterating the same TreeMap would break the
                                                        // iteration.
                                                        ArrayList<String> del_folds = new ArrayList<String>(0);
                                                        ArrayList<String> del_files = new ArrayList<String>(0);
                                                        // Files held directly in the folder being deleted.
                                                        for (Map.Entry<String, _file> entry1 : project.files.entrySet()) {
                                                            if (entry1.getValue().folder.equals(fld.index)) {
                                                                del_files.add(entry1.getValue().index);
                                                            }
                                                        }
                                                        for (Map.Entry<String, f_older> entry : project.folders.entrySet()) {
                                                            // A folder that lists fld's index among its parents
                                                            // lies somewhere below fld, so this single pass
                                                            // finds descendants at every depth, along with the
                                                            // files each of them holds.
                                                            if (Arrays.asList(entry.getValue().parents).contains(fld.index)) {
                                                                del_folds.add(entry.getValue().index);

                                                                for (Map.Entry<String, _file> entry1 : project.files.entrySet()) {
                                                                    if (entry1.getValue().folder.equals(entry.getValue().index)) {
                                                                        del_files.add(entry1.getValue().index);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        for (int ii = 0; ii < del_folds.size(); ii++) {
                                                            project.folders.remove(del_folds.get(ii));
                                                        }
                                                        // The delete event is logged before each removal
                                                        // because it reads the file's name from
                                                        // project.files, which is gone afterwards.
                                                        for (int ii = 0; ii < del_files.size(); ii++) {
                                                            project.add_file_event(ofice, 1, del_files.get(ii), project.files.get(del_files.get(ii)).str);
                                                            project.files.remove(del_files.get(ii));
                                                        }

                                                        // The deleted folder itself is removed last, after
                                                        // its descendants and files.
                                                        project.folders.remove(fld.index);
                                                        project.cupdate = new Date();
                                                        ofice.projects.put(project.index, project);
                                                        host.upload_prj_files(project, false);
                                                        host.show_project(ofice, context, host);
                                                        Toast.makeText(context, "Folder Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // if this button is clicked, just close
                                                        // the dialog box and do nothing
                                                        dialog.cancel();
                                                    }
                                                });
                                        // create alert dialog
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        // show it
                                        alertDialog.show();
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                                // Returning false leaves the menu click unconsumed; the work has
                                // already been done above.
                                return false;
                            }
                        });
                        // Renaming is allowed only for a folder that holds no files anywhere below
                        // it.
                        popup.getMenu().findItem(R.id.menu_rename_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0) {
                                    // Only these two names are refused here, fewer than the four
                                    // refused by delete.
                                    if (fld.str.equals("Inspections") || fld.str.equals("Meetings")) {
                                        Toast.makeText(context, "Can't Delete This Folder!!", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    // The same descendant scan as delete; only the file list is
                                    // checked afterwards, so a folder holding only empty
                                    // subfolders can still be renamed.
                                    ArrayList<String> del_folds = new ArrayList<String>(0);
                                    ArrayList<String> del_files = new ArrayList<String>(0);
                                    for (Map.Entry<String, _file> entry1 : project.files.entrySet()) {
                                        if (entry1.getValue().folder.equals(fld.index)) {
                                            del_files.add(entry1.getValue().index);
                                        }
                                    }
                                    for (Map.Entry<String, f_older> entry : project.folders.entrySet()) {
                                        if (Arrays.asList(entry.getValue().parents).contains(fld.index)) {
                                            del_folds.add(entry.getValue().index);

                                            for (Map.Entry<String, _file> entry1 : project.files.entrySet()) {
                                                if (entry1.getValue().folder.equals(entry.getValue().index)) {
                                                    del_files.add(entry1.getValue().index);
                                                }
                                            }
                                        }
                                    }
                                    // Any file directly inside or deeper down blocks the rename.
                                    if (del_files.size() > 0) {
                                        Toast.makeText(host, "The Folder Is not Empty !!", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    final EditText txtUrl = new EditText(host);

                                    txtUrl.setText("");
                                    new AlertDialog.Builder(host)
                                            .setTitle("Please Input Folder Name").setMessage("").setView(txtUrl)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String str = txtUrl.getText().toString();
                                                    if (str.equals("")) {
                                                        return;
                                                    }
                                                    // fld is itself a child of cur_folder, so typing its
                                                    // current name again is also reported as already
                                                    // existing.
                                                    for (Map.Entry<String, f_older> entry : project.folders.entrySet()) {
                                                        if (entry.getValue().folder.equals(project.cur_folder)) {
                                                            if (entry.getValue().str.equals(str)) {
                                                                Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    // only the last path segment is the folder's own name
                                                    String path = fld.pth.endsWith(fld.str)
                                                            ? fld.pth.substring(0, fld.pth.length() - fld.str.length()) + str
                                                            : fld.pth.replace(fld.str, str);

                                                    // With pth "/Docs/Plans" and str "Plans", renaming
                                                    // to "Drawings" keeps the first six characters
                                                    // "/Docs/" and gives "/Docs/Drawings".
                                                    fld.str = str;
                                                    fld.pth = path;
                                                    // Writes the renamed folder back under its unchanged
                                                    // index, then persists and rebuilds like the other
                                                    // edits.
                                                    project.folders.put(fld.index, fld);
                                                    project.cupdate = new Date();
                                                    ofice.projects.put(project.index, project);
                                                    host.upload_prj_files(project, false);
                                                    host.show_project(ofice, context, host);
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    txtUrl.setText("");
                                                }
                                            })
                                            .show();
                                } else {
                                    Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                }
                                return false;
                            }
                        });
                        // Entry listeners are attached before show, so every entry is active when
                        // the menu appears.
                        popup.show();
                    }
                });
            } else {
                holder.card_pro.setVisibility(View.VISIBLE);
                // File rows follow the folders. With two folders, position 3 maps to
                // sorted_files[0] (3 - 2 - 1) and position 5 to sorted_files[2].
                Integer ii = position - folderscount - 1;
                holder.top_menu.setVisibility(View.GONE);
                // A file whose own index contains "-" is split at "-": the first part selects the
                // phase and the second part the file within that phase's files.
                if (sorted_files[ii].index.contains("-")) {
                    String phsindx = sorted_files[ii].index.split("-")[0];
                    String fleindx = sorted_files[ii].index.split("-")[1];
                    // The row is bound to the object stored in the phase's map, not to the array
                    // entry.
                    final _file fle = project.phases.get(phsindx).files.get(fleindx);
                    // Image files are loaded into the large view in every mode; view_file_mode
                    // only decides whether that view is shown.
                    if (fle.is_image()) {
                        host.set_file_to_image(fle, holder.larg_img);
                        if (ofice.view_file_mode == 0) {
                            holder.larg_img.setVisibility(View.VISIBLE);
                        } else {
                            holder.larg_img.setVisibility(View.GONE);
                        }
                    } else {
                        holder.larg_img.setVisibility(View.GONE);
                    }
                    holder.file_str.setText(String.valueOf(fle.str));
                    // get_file_icon picks the small icon from the extension.
                    holder.file_img.setImageResource(get_file_icon(fle));
                    holder.redown_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(host, v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.file_menu, popup.getMenu());
                            // Opening needs up_filename to be set; otherwise a toast reports that
                            // the file has not been uploaded yet.
                            popup.getMenu().findItem(R.id.menu_open_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, false);
                                        } catch (Exception ex) {
                                            ex.getMessage();
                                        }
                                    } else {
                                        Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                    }
                                    return false;
                                }
                            });
                            popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        // Unlike del_img below, this removal also lets the user
                                        // whose index equals fle.addby delete the file, provided
                                        // the project's is_archive is 0.
                                        if (((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) || fle.addby.equals(ofice.cur_user.index)) && project.is_archive == 0) {
                                            // Removes the entry under fle's index from
                                            // project.files, then logs the event using fle's own
                                            // name, which stays available on the object.
                                            project.files.remove(fle.index);
                                            project.add_file_event(ofice, 1, fle.index, fle.str);
                                            project.cupdate = new Date();
                                            ofice.projects.put(project.index, project);
                                            host.upload_prj_files(project, false);
                                            host.show_project(ofice, context, host);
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
                            // The same open call, with its last argument set to true instead of
                            // false.
                            popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, true);
                                        } catch (Exception ex) {
                                            ex.getMessage();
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


                    // Tapping the card does the same as the menu's open entry.
                    holder.card_pro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (fle.up_filename != null) {
                                try {
                                    host.open_file(fle, true, false);
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                            } else {
                                Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // This delete button needs the edit permission itself; being the file's
                    // uploader does not count here.
                    holder.del_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0) {
                                    project.files.remove(fle.index);
                                    project.add_file_event(ofice, 1, fle.index, fle.str);
                                    project.cupdate = new Date();
                                    ofice.projects.put(project.index, project);
                                    host.upload_prj_files(project, false);
                                    host.show_project(ofice, context, host);
                                    Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    });
                    // Hidden first, so a recycled row does not keep a resign button from another
                    // file.
                    holder.file_resign_layout.setVisibility(View.GONE);
                    // Only files whose notice parses to 2 can offer the resign button; a
                    // non-numeric notice throws NumberFormatException and ends binding through the
                    // outer catch.
                    if (Integer.valueOf(fle.notice) == 2) {
                        Integer exist = 0;
                        // Searches the current listing, skipping entries whose index contains "-",
                        // for a signed copy, either by name or by index. For index "abc" and name
                        // "plan.pdf" it looks for the name "Signed_plan.pdf" or the index "abc_".
                        for (int iii = 0; iii < sorted_files.length; iii++) {
                            if (!sorted_files[iii].index.contains("-")) {
                                if (sorted_files[iii].str.equals("Signed_" + fle.str) || sorted_files[iii].index.equals(fle.index + "_")) {
                                    exist = 1;
                                    break;
                                }
                            }
                        }
                        // Without a signed copy in this listing, the button is shown; once one is
                        // uploaded here, the next rebuild hides it.
                        if (exist == 0) {
                            holder.file_resign_layout.setVisibility(View.VISIBLE);
                            holder.file_resign_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Besides the edit permission, a job_index of "9" may upload
                                    // the signed copy, which is given the name and index the
                                    // search above looks for.
                                    if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0 || ofice.cur_user.job_index.equals("9")) && project.is_archive == 0) {
                                        host.upload_file(1, "Signed_" + fle.str, fle.index + "_");
                                    } else {
                                        Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Plain project files are bound the same way as phase files, but the row uses
                    // the array entry directly.
                    final _file fle = sorted_files[ii];
                    if (fle.is_image()) {
                        host.set_file_to_image(fle, holder.larg_img);
                        if (ofice.view_file_mode == 0) {
                            holder.larg_img.setVisibility(View.VISIBLE);
                        } else {
                            holder.larg_img.setVisibility(View.GONE);
                        }
                    } else {
                        holder.larg_img.setVisibility(View.GONE);
                    }
                    holder.file_str.setText(String.valueOf(fle.str));
                    holder.file_img.setImageResource(get_file_icon(fle));
                    // The menu and its open, remove and redownload rules match the phase-file
                    // branch.
                    holder.redown_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(host, v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.file_menu, popup.getMenu());
                            popup.getMenu().findItem(R.id.menu_open_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, false);
                                        } catch (Exception ex) {
                                            ex.getMessage();
                                        }
                                    } else {
                                        Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                    }
                                    return false;
                                }
                            });
                            popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        // The uploader can remove the file from this menu, as in
                                        // the phase-file branch.
                                        if (((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) || fle.addby.equals(ofice.cur_user.index)) && project.is_archive == 0) {
                                            project.files.remove(fle.index);
                                            project.add_file_event(ofice, 1, fle.index, fle.str);
                                            project.cupdate = new Date();
                                            ofice.projects.put(project.index, project);
                                            host.upload_prj_files(project, false);
                                            host.show_project(ofice, context, host);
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
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (fle.up_filename != null) {
                                        try {
                                            host.open_file(fle, true, true);
                                        } catch (Exception ex) {
                                            ex.getMessage();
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


                    holder.card_pro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (fle.up_filename != null) {
                                try {
                                    host.open_file(fle, true, false);
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                            } else {
                                Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // As in the phase-file branch, only the edit permission allows this delete.
                    holder.del_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && project.is_archive == 0) {
                                    project.files.remove(fle.index);
                                    project.add_file_event(ofice, 1, fle.index, fle.str);
                                    project.cupdate = new Date();
                                    ofice.projects.put(project.index, project);
                                    host.upload_prj_files(project, false);
                                    host.show_project(ofice, context, host);
                                    Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    });
                    // Resign handling repeats the phase-file branch: reset, then show the button
                    // only while no signed copy is listed.
                    holder.file_resign_layout.setVisibility(View.GONE);
                    if (Integer.valueOf(fle.notice) == 2) {
                        Integer exist = 0;
                        for (int iii = 0; iii < sorted_files.length; iii++) {
                            if (!sorted_files[iii].index.contains("-")) {
                                if (sorted_files[iii].str.equals("Signed_" + fle.str) || sorted_files[iii].index.equals(fle.index + "_")) {
                                    exist = 1;
                                    break;
                                }
                            }
                        }
                        if (exist == 0) {
                            holder.file_resign_layout.setVisibility(View.VISIBLE);
                            holder.file_resign_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0 || ofice.cur_user.job_index.equals("9")) && project.is_archive == 0) {
                                        host.upload_file(1, "Signed_" + fle.str, fle.index + "_");
                                    } else {
                                        Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the toolbar row; with no folders and no files the list still has that one
        // row.
        return filescount + folderscount + 1;
    }

    /**
     * Maps a file's ext to a drawable, falling back to a generic file icon.
     */
    int get_file_icon(_file fle) {
        // A switch on a null String throws NullPointerException, so a missing extension skips the
        // switch and takes the default icon.
        if (fle.ext != null) {
            // String switch cases are matched with equals, so the test is case-sensitive and
            // ".PDF" gets the default icon.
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
        // Reached for a null extension and for any extension not listed above.
        return R.drawable.file;
    }

    /**
     * Holds the views of one inflated row; toolbar, folder and file rows all use this same set.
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
        LinearLayout file_resign_layout;
        TextView file_resign_txt;
        ImageView file_resign_img;

        /**
         * Each view is looked up once when the row is created, and binding then reuses these
         * references.
         */
        public MyViewHolder(View view) {
            super(view);
            file_str = (TextView) view.findViewById(R.id.file_str);
            file_img = (ImageView) view.findViewById(R.id.file_img);
            redown_img = (ImageView) view.findViewById(R.id.redownload);
            del_img = (ImageView) view.findViewById(R.id.delete_file);
            larg_img = (GifImageView) view.findViewById(R.id.file_big_img);
            down_layer = (LinearLayout) view.findViewById(R.id.down_layer);
            top_menu = (LinearLayout) view.findViewById(R.id.top_menu);
            card_pro = (CardView) view.findViewById(R.id.card_pro);
            add_folder = (TextView) view.findViewById(R.id.add_folder);
            up_folder = (TextView) view.findViewById(R.id.up_folder);
            add_file = (TextView) view.findViewById(R.id.add_file);
            view_file = (TextView) view.findViewById(R.id.view_file);
            fold_path = (TextView) view.findViewById(R.id.fold_path);
            line = (LinearLayout) view.findViewById(R.id.line);
            file_resign_layout = (LinearLayout) view.findViewById(R.id.file_resign_layout);
            file_resign_txt = (TextView) view.findViewById(R.id.file_resign_txt);
            file_resign_img = (ImageView) view.findViewById(R.id.file_resign_img);
        }
    }
}
