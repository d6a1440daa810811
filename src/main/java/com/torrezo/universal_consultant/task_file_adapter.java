/*
 * Feeds a RecyclerView with the contents of the current folder of the office's current task: one
 * toolbar row first, then that folder's subfolders, then its files. The constructor filters the
 * task's folder and file maps by tsk.cur_folder into sorted arrays and counts, and
 * onBindViewHolder maps each adapter position onto those arrays. Each edit made from a row
 * (creating, renaming or deleting a folder, deleting a file) changes the shared tsk maps, stamps
 * tsk.cupdate, puts tsk back into ofice.tasks, calls host.upload_task and then host.show_task to
 * redraw. Moving up a folder and toggling the preview mode also redraw through show_task, but they
 * do not call upload_task.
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

public class task_file_adapter extends RecyclerView.Adapter<task_file_adapter.MyViewHolder> {
    /**
     * Subfolders and files of the current folder, in descending natural order. A row's position,
     * minus the toolbar row and, for files, minus folderscount, is the index into these arrays.
     */
    _file[] sorted_files;
    f_older[] sorted_folders;
    Context context;
    office ofice;
    task tsk;
    body host;
    Integer mode=0;
    /**
     * Both counts are taken once in the constructor and nothing in this class recomputes them.
     * getItemCount and the position ranges in onBindViewHolder rely on them matching the two array
     * lengths.
     */
    Integer filescount=0;
    Integer folderscount=0;
    /**
     * Filtered items keyed by their own index field. A second item with the same index replaces
     * the first, so an index shared by two items shows only one of them.
     */
    Map<String, _file> files=new TreeMap<>();
    Map<String, f_older> folders=new TreeMap<>();
    lang lng;

    /**
     * Every row inflates one layout that holds both the toolbar (top_menu) and the item card
     * (card_pro). Because holders are reused across positions, each bind has to set the visibility
     * and listeners of every view it depends on.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView file_str;
        ImageView file_img,redown_img,del_img;
        GifImageView larg_img;
        LinearLayout down_layer,top_menu;
        CardView card_pro;
        TextView add_folder,up_folder,add_file,view_file,fold_path;
        LinearLayout line;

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

            line=(LinearLayout)view.findViewById(R.id.line);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself;
        // attaching it here as well would make it a child twice.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.file_row_large2, parent, false);
        return new MyViewHolder(itemView);
    }
    Object ob = null;
    /**
     * Binds to the task stored under ofice.cur_task, so ofice.tasks must hold that key. tsk is the
     * same object the task map holds, so every change made through tsk in the listeners below
     * changes the office's data directly.
     */
    public task_file_adapter(office off, Context mContext, body _body, lang l) {
        context = mContext;
        ofice=off;
        tsk=ofice.tasks.get(ofice.cur_task);

        // Only folders whose parent (their folder field) equals the current folder are listed. At
        // the top level cur_folder is the empty string, so top-level folders are those whose
        // folder is also empty.
        folders=new TreeMap<>();
            for (Map.Entry<String, f_older> entry : tsk.folders.entrySet()) {
                if(entry.getValue().folder.equals(tsk.cur_folder))
                    folders.put(entry.getValue().index,entry.getValue()) ;
            }
                    // A user whose job_index is "9" sees only the files of the current folder
                    // whose notice is "1" or "2". Any other user sees every file in the folder.
                    if(ofice.cur_user.job_index.equals("9")){
                        files=new TreeMap<>();
                        for (Map.Entry<String, _file> entry : tsk.files.entrySet()) {
                            if(entry.getValue().folder.equals(tsk.cur_folder) && (entry.getValue().notice.equals("1")||entry.getValue().notice.equals("2"))  )
                                files.put(entry.getValue().index,entry.getValue()) ;
                        }
                    }else{
                        files=new TreeMap<>();
                        for (Map.Entry<String, _file> entry : tsk.files.entrySet()) {
                            if(entry.getValue().folder.equals(tsk.cur_folder)  )
                                files.put(entry.getValue().index,entry.getValue()) ;
                        }
                    }
        // The TreeMaps give their values in key order, but the arrays are then re-sorted in
        // reverse natural order. That needs _file and f_older to be Comparable, or Arrays.sort
        // throws ClassCastException.
        sorted_files=files.values().toArray(new _file[0]);
        sorted_folders=folders.values().toArray(new f_older[0]);
        Arrays.sort(sorted_files, Collections.reverseOrder());
        Arrays.sort(sorted_folders, Collections.reverseOrder());
        // Example: a folder with 2 subfolders and 3 files gives folderscount 2 and filescount 3,
        // so getItemCount returns 6.
        filescount=files.size();
        folderscount=folders.size();
        host=_body;
        lng=l;

    }
    /**
     * Maps positions onto three kinds of row: 0 is the toolbar, 1 to folderscount are folders, and
     * the rest are files. With 2 folders and 3 files, position 2 binds sorted_folders[1] and
     * position 3 binds sorted_files[0].
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Any exception during binding is caught at the end and ignored, so the row keeps whatever
        // had been set before the throw.
        try{
            if (position == 0) {
                holder.top_menu.setVisibility(View.VISIBLE);
                holder.card_pro.setVisibility(View.GONE);
                // The up button, the path label and the divider line only appear inside a folder.
                // The path comes from the current folder's pth, so cur_folder must be a key of
                // tsk.folders.
                if(!tsk.cur_folder.equals("")){
                    holder.up_folder.setVisibility(View.VISIBLE);
                    holder.fold_path.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder. fold_path.setText(""+tsk.folders.get(tsk.cur_folder).pth);
                }else{
                    holder.up_folder.setVisibility(View.GONE);
                    holder.fold_path.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
                // Hands the up-folder view to the host, and does so again on every bind of
                // position 0.
                host.bck_button=holder.up_folder;
                holder.up_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves cur_folder to the parent of the current folder. Inside folder B
                        // whose folder is A, it becomes A; inside a top-level folder, it becomes
                        // "". Unlike the edits below, this navigation calls no upload_task.
                        if(!"".equals(tsk.cur_folder)){
                            f_older fld=tsk.folders.get(tsk.cur_folder);
                            tsk.cur_folder=fld.folder;
                            tsk.cupdate = new Date();
                            ofice.tasks.put(tsk.index, tsk);
                            host.show_task(ofice,context,host);
                        }

                    }
                });

                holder.view_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the preview mode between 0 and 1. In mode 0, file rows for images
                        // show the large preview; in mode 1 they hide it. show_task then redraws
                        // all rows.
                        if(ofice.view_file_mode==0)
                            ofice.view_file_mode=1;
                        else
                            ofice.view_file_mode=0;
                        host.show_task(ofice,context,host);
                    }
                });
                holder.add_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the task's owner (cur_user.index equals tsk.user_id) or a user
                        // whose previ is 2 may add. Everyone else gets a toast, and nothing else
                        // happens.
                        if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        host.upload_file(2, "","");
                    }
                });
                holder.add_folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                            Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The EditText is declared final so the dialog's button listener can read
                        // what was typed after the dialog closes.
                        final EditText txtUrl = new EditText(host);
                        txtUrl.setText("");
                        new AlertDialog.Builder(host)
                                .setTitle("Please Input Folder Name")
                                .setMessage("")
                                .setView(txtUrl)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        String str = txtUrl.getText().toString();
                                        // An empty name closes the dialog without creating
                                        // anything.
                                        if (str.equals("")) {
                                            return;
                                        }

                                        // A folder name must be unique among the current folder's
                                        // children. The check is an exact, case-sensitive
                                        // String.equals, so "Docs" and "docs" can both exist.
                                        for (Map.Entry<String, f_older> entry : tsk.folders.entrySet()) {
                                            if(entry.getValue().folder.equals(tsk.cur_folder) && entry.getValue().str.equals(str)  ) {
                                                Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        f_older fld=new f_older();
                                        // The new folder's map key comes from host.get_index(). It
                                        // must not clash with existing keys, since the put below
                                        // would overwrite that folder.
                                        fld.index=host.get_index();
                                        fld.str=str;
                                        fld.tsk_index= tsk.index;
                                        fld.pro_index="";
                                        fld.phs_index="";
                                        // Builds the path and the full chain of ancestors. A
                                        // top-level "docs" gets pth "/docs" and empty parents.
                                        // Creating "img" inside it (index A) gives "/docs/img" and
                                        // parents [A]. Creating "x" inside img (index B) gives
                                        // "/docs/img/x" and parents [A, B].
                                        if("".equals(tsk.cur_folder)) {
                                            fld.folder="";
                                            fld.pth = "/" + str;
                                            fld.parents=new String[0];
                                        }else {
                                            fld.folder=tsk.cur_folder;
                                            fld.pth = tsk.folders.get(tsk.cur_folder).pth + "/" + str;
                                            fld.parents=new String[tsk.folders.get(tsk.cur_folder).parents.length+1];

                                            // Copies the parent's own ancestor chain into every
                                            // slot but the last; the last slot then takes the
                                            // parent itself. This keeps parents holding every
                                            // ancestor from the top down, which the folder delete
                                            // and rename scans rely on.
                                            for(Integer ii=0;ii<fld.parents.length-1;ii++){
                                                fld.parents[ii]=tsk.folders.get(tsk.cur_folder).parents[ii];
                                            }
                                            fld.parents[fld.parents.length-1]=tsk.cur_folder;
                                            fld.folder=tsk.cur_folder;
                                        }


                                        // The folder is stored in the task before the task is
                                        // written back, uploaded and redrawn. show_task then lists
                                        // it through a new filter pass.
                                        tsk.folders.put(fld.index, fld);
                                        tsk.cupdate = new Date();
                                        ofice.tasks.put(tsk.index, tsk);
                                        host.upload_task(tsk,false);
                                        host.show_task(ofice, context, host);
                                    }
                                })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // Cancel only clears the field; the task is not
                                                // touched.
                                                txtUrl.setText("");
                                                // Canceled.
                                            }
                                        }).show();
                    }
                });
            } else  if (position < folderscount+1) {
                // Folder rows hide the toolbar and show the card. Example: position 1 maps to ii =
                // 0, the first folder in the sorted array.
                holder.card_pro.setVisibility(View.VISIBLE);
                holder.top_menu.setVisibility(View.GONE);
                Integer ii=position-1;
                final f_older fld = sorted_folders[ii];
                holder.file_str.setText(String.valueOf(fld.str));
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            host.open_folder(fld);
                        }catch (Exception ex){ex.getMessage();}
                    }
                });

                // Folders always get the folder icon and never the large preview, whatever
                // view_file_mode is.
                holder. file_img.setImageResource(R.drawable.folder24);
                holder.larg_img.setVisibility(View.GONE);
                // A holder that last showed a file still has that file's delete listener, so it is
                // cleared here. Otherwise tapping the icon on a folder row would delete the
                // earlier file.
                holder.del_img.setOnClickListener(null);

                // For folders, this icon opens the folder menu (delete and rename) instead of the
                // file menu.
                holder.redown_img.setVisibility(View.VISIBLE);
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.folder_menu, popup.getMenu());

                        // Deleting needs the same owner-or-previ-2 rule as adding, and also needs
                        // a confirmation, because the folder's whole subtree goes with it.
                        popup.getMenu().findItem(R.id.menu_remove_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                try{
                                    if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(host);
                                    alertDialogBuilder.setTitle("Delete Folder Warning?");
                                    alertDialogBuilder
                                            .setMessage("Click yes to Delete!")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    // Raw lists of index keys for everything to remove:
                                                    // files directly in fld, then every descendant
                                                    // folder and the files in each.
                                                    ArrayList del_folds=new ArrayList<>(0);
                                                    ArrayList del_files=new ArrayList<>(0);

                                                    for (Map.Entry<String, _file> entry : tsk.files.entrySet()) {
                                                        if(entry.getValue().folder.equals(fld.index ))
                                                            del_files.add(entry.getValue().index) ;
                                                    }
                                                    // Any folder whose parents array contains fld.index
                                                    // lies somewhere below fld, at any depth, because
                                                    // parents holds the full ancestor chain. Example:
                                                    // deleting A catches folder B with parents [A] and
                                                    // folder C with parents [A, B].
                                                    for (Map.Entry<String, f_older> entry : tsk.folders.entrySet()) {
                                                        if(Arrays.asList(entry.getValue().parents).contains(fld.index) ){
                                                            del_folds.add(entry.getValue().index) ;
                                                            for (Map.Entry<String, _file> entry2 : tsk.files.entrySet()) {
                                                                if(entry2.getValue().folder.equals(entry.getValue().index ))
                                                                    del_files.add(entry2.getValue().index) ;
                                                            }
                                                        }
                                                    }
                                                    // Keys are collected first and removed afterwards,
                                                    // because removing from tsk.folders or tsk.files
                                                    // while iterating their entrySet would throw
                                                    // ConcurrentModificationException.
                                                    for(int ii=0;ii<del_folds.size();ii++){
                                                        tsk.folders.remove(del_folds.get(ii));
                                                    }
                                                    for(int ii=0;ii<del_files.size();ii++){
                                                        tsk.files.remove(del_files.get(ii));
                                                    }
                                                    // fld itself is removed last; its own parents never
                                                    // contain its own index, so the scan above does not
                                                    // collect it.
                                                    tsk.folders.remove(fld.index);

                                                    // As with creation, the change is stamped, written
                                                    // back, uploaded and redrawn, in that order.
                                                    tsk.cupdate = new Date();
                                                    ofice.tasks.put(tsk.index, tsk);

                                                    host.upload_task(tsk,false);
                                                    host.show_task(ofice, context, host);
                                                    Toast.makeText(context, "Folder Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            })
                                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    dialog.cancel();
                                                    return;
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();
                                }catch (Exception ex){
                                    ex.getMessage();
                                }
                                // Returning false leaves the menu item unconsumed; the listener
                                // has already done its work.
                                return false;
                            }
                        });
                        // Renaming uses the same owner-or-previ-2 check as the other folder edits.
                        popup.getMenu().findItem(R.id.menu_rename_folder).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                                    Toast.makeText(host, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                // Runs the same subtree scan as deletion. Here del_files only
                                // decides whether a rename is allowed, and del_folds lists the
                                // descendants whose paths must follow the new name.
                                ArrayList del_folds=new ArrayList<>(0);
                                ArrayList del_files=new ArrayList<>(0);
                                for (Map.Entry<String, _file> entry : tsk.files.entrySet()) {
                                    if(entry.getValue().folder.equals(fld.index ))
                                        del_files.add(entry.getValue().index) ;
                                }
                                for (Map.Entry<String, f_older> entry : tsk.folders.entrySet()) {
                                    if(Arrays.asList(entry.getValue().parents).contains(fld.index) ){
                                        del_folds.add(entry.getValue().index) ;
                                        for (Map.Entry<String, _file> entry2 : tsk.files.entrySet()) {
                                            if(entry2.getValue().folder.equals(entry.getValue().index ))
                                                del_files.add(entry2.getValue().index) ;
                                        }
                                    }
                                }
                                // A rename is refused if any file exists anywhere under the
                                // folder, even when it only sits in a nested subfolder. A folder
                                // that holds only empty subfolders can still be renamed.
                                if(del_files.size()>0){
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
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                String str = txtUrl.getText().toString();
                                                if (str.equals("")) {
                                                    return;
                                                }
                                                // The duplicate check runs over the current folder's
                                                // children, which include fld itself, so entering
                                                // fld's unchanged name is reported as already
                                                // existing.
                                                for (Map.Entry<String, f_older> entry : tsk.folders.entrySet()) {
                                                    if(entry.getValue().folder.equals(tsk.cur_folder) && entry.getValue().str.equals(str)  ) {
                                                        Toast.makeText(host, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                }
                                                // only the last path segment is the folder's own name
                                                String pth=fld.pth.endsWith(fld.str)
                                                        ? fld.pth.substring(0, fld.pth.length()-fld.str.length())+str
                                                        : fld.pth.replace(fld.str,str);
                                                // the folders inside keep their place under the new path
                                                for (Object sub : del_folds) {
                                                    // Example: fld "img" with pth "/docs/img" renamed to
                                                    // "pics" gets pth "/docs/pics". A descendant
                                                    // "/docs/img/a" becomes "/docs/pics" plus "/a",
                                                    // which is "/docs/pics/a". A descendant whose pth
                                                    // does not start with the old path is left as it is.
                                                    f_older sub_fold = tsk.folders.get(sub);
                                                    if (sub_fold.pth.startsWith(fld.pth)) sub_fold.pth = pth + sub_fold.pth.substring(fld.pth.length());
                                                }
                                                // The descendants are rewritten first, while fld.pth
                                                // still holds the old path that their prefix test
                                                // and substring length need. Only after that are the
                                                // new name and path stored.
                                                fld.str=str;
                                                fld.pth=pth;
                                                // Puts fld back under its unchanged index, so only
                                                // its str and pth differ; parents arrays across the
                                                // subtree stay valid.
                                                tsk.folders.put(fld.index,fld);
                                                tsk.cupdate = new Date();
                                                ofice.tasks.put(tsk.index, tsk);
                                                host.upload_task(tsk,false);
                                                host.show_task(ofice, context, host);
                                            }
                                        })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int whichButton) {
                                                        txtUrl.setText("");
                                                        // Canceled.
                                                    }
                                                }).show();
                                // Returns before the dialog's buttons run; the rename itself
                                // happens later, in the Ok listener.
                                return false;
                            }
                        });

                        popup.show();
                    }
                });
            }else {
                // File rows come after the folders. Example: with 2 folders, position 3 gives ii =
                // 3 - 2 - 1 = 0, the first file.
                holder.card_pro.setVisibility(View.VISIBLE);
                Integer ii=position-folderscount-1;
                holder.top_menu.setVisibility(View.GONE);
                final _file fle = sorted_files[ii];
                holder.file_str.setText(String.valueOf(fle.str));
                holder.card_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null up_filename is treated as not yet uploaded; then the row only
                        // shows a toast instead of calling open_file.
                        if (fle.up_filename != null) {
                            try {
                                host.open_file(fle,true,false);
                            }catch (Exception ex){ex.getMessage();}
                        }else{
                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The small icon is picked from the file's extension by get_file_icon.
                holder. file_img.setImageResource(get_file_icon(fle));
                // Image files always get their image set into the large view. Whether that view is
                // visible depends on view_file_mode: mode 0 shows it, any other mode hides it.
                // Non-image files always hide it, which also clears a preview left by a reused
                // holder.
                if(fle.is_image()) {
                    host.set_file_to_image(fle,holder.larg_img);
                    if(ofice.view_file_mode==0)
                        holder.larg_img.setVisibility(View.VISIBLE);
                    else
                        holder.larg_img.setVisibility(View.GONE);
                }else{
                    holder.larg_img.setVisibility(View.GONE);
                }

                // For file rows, this icon opens the file menu (open, remove and redownload) in
                // place of the folder menu that a reused holder may have set.
                holder.redown_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(host, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.file_menu, popup.getMenu());

                        popup.getMenu().findItem(R.id.menu_open_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (fle.up_filename != null) {
                                    try {
                                        // Same action as tapping the card: the third argument is
                                        // false, as in the card's click.
                                        host.open_file(fle,true,false);
                                    }catch (Exception ex){ex.getMessage();}
                                }else{
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }

                                return false;
                            }
                        });
                        popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                try{
                                    if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                            // Removes only the file's entry in tsk.files, under
                                            // the same owner-or-previ-2 rule. The change is then
                                            // stamped, written back, uploaded and redrawn, as for
                                            // the folder edits.
                                            tsk.files.remove(fle.index);

                                        tsk.cupdate = new Date();
                                        ofice.tasks.put(tsk.index, tsk);

                                        host.upload_task(tsk,false);
                                        host.show_task(ofice, context, host);
                                        Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception ex){ex.getMessage();}
                                return false;
                            }
                        });
                        popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (fle.up_filename != null) {
                                    try {
                                        // Differs from the open action only in passing true as the
                                        // third argument; it needs up_filename to be non-null as
                                        // well.
                                        host.open_file(fle,true,true);
                                    }catch (Exception ex){ex.getMessage();}
                                }else{
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }
                                return false;
                            }
                        });

                        popup.show();
                    }
                });
                // The delete icon does the same removal as the menu's remove item, with the same
                // permission rule. It is rebound here because folder rows set it to null.
                holder.del_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if (!ofice.cur_user.index.equals(tsk.user_id) && ofice.cur_user.previ != 2) {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            } else {

                                tsk.files.remove(fle.index);

                                tsk.cupdate = new Date();
                                ofice.tasks.put(tsk.index, tsk);

                                host.upload_task(tsk,false);
                                host.show_task(ofice, context, host);
                                Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception ex){ex.getMessage();}
                    }
                });
            }
        }catch (Exception ex){}

    }
    @Override
    public int getItemCount() {
        // The extra 1 is the toolbar row, so an empty folder still has one row holding the
        // toolbar.
        return filescount+folderscount+1;
    }
    /**
     * Picks a drawable by an exact, case-sensitive match on ext. A null ext, or any ext not listed
     * such as ".PNG", falls through to the generic file icon.
     */
    int get_file_icon(_file fle) {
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
            }
        }
        return R.drawable.file;
    }

}
