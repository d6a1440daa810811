/*
 * Shows and edits the office's currently selected note as a one-row RecyclerView list. The
 * constructor looks up the note once from office.notes using the office's cur_note key, so that
 * key must name an existing note before the adapter is built. Changing cur_note afterwards does
 * not affect an adapter that already exists. Binding fills the row from that note. When the
 * content field loses focus with changed text, the listener writes the text back into the note,
 * stores the note in the office map and asks the body host to upload it.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public class note_info_adapter extends RecyclerView.Adapter<note_info_adapter.MyViewHolder> {

    Context context;
    Integer mode=0;
    note nte;
    office ofice;
    body host;
    lang lng;
    int procount;

    /**
     * Keeps the host body for its relist flag and upload call, and the office for re-storing the
     * edited note.
     */
    public note_info_adapter(Context ct, body bb, lang lngg, office oficee){
        context = ct;
        ofice=oficee;
        // A snapshot of the selected note; the focus listener below edits this same object and
        // stores it again.
        nte=ofice.notes.get(ofice.cur_note);
        host=bb;
        lng=lngg;
        procount=1;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.noteinfo_row, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        try {
            holder.note_name.setText(nte.str);
            // The name view is filled but hidden, so the row shows only the content and the date.
            holder.note_name.setVisibility(View.GONE);
            holder.notecontent.setText(nte.content);
            holder.notedate.setText(nte.mysqldate(nte.d_ate));

            holder.notecontent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Saving runs only when focus leaves the field, not on each keystroke, so text
                    // typed while the field keeps focus is not yet stored.
                    if(!hasFocus){
                        if(!holder.notecontent.getText().toString().equals(nte.content)){
                            // Sets the host's relist flag as soon as the edited text differs from
                            // the stored content, before the save.
                            host.relist=true;
                            String cc=holder.notecontent.getText().toString();
                            if(!nte.content.equals(cc)){
                                nte.content=cc;
                                // The note gets a fresh change time, replaces its entry in
                                // office.notes under its own index, and is passed to
                                // host.upload_note with false as the second argument.
                                nte.cupdate=new Date();
                                ofice.notes.put(nte.index,nte);
                                host.upload_note(nte,false);
                            }
                        }
                    }
                }
            });
            holder.card_note_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        // Always exactly one row, since the adapter shows a single note.
        return 1;
    }
    /**
     * Maps a file's ext string to a drawable resource by exact, case-sensitive match against the
     * listed strings, so an unlisted or differently cased extension such as ".PNG" falls through
     * to the generic file icon.
     */
    int get_file_icon(_file fle){
        switch(fle.ext){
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
    }

    /**
     * Holds the row's views, looked up once per inflated row so that each bind can reuse them
     * without searching again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView note_name,notedate;
        EditText notecontent;
        CardView card_note_info;
        LinearLayout notecolor;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            note_name = (TextView) itemView.findViewById(R.id.note_name);
            notecontent = (EditText) itemView.findViewById(R.id.notecontent);
            notedate = (TextView) itemView.findViewById(R.id.notedate);
            card_note_info = (CardView) itemView.findViewById(R.id.card_note_info);
            notecolor = (LinearLayout) itemView.findViewById(R.id.notecolor);
        }
    }
}
