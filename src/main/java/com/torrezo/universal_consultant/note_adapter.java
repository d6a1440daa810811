/*
 * Lists the current user's notes. The constructor filters `ofice.notes` to notes whose `user_id`
 * matches `ofice.cur_user.index` and, when `host.srch` is non-empty, whose lowercased `str`
 * contains it. The filtered notes are collected in a `TreeMap` keyed by note index, copied to
 * `data1` and sorted with `note.compareTo`. Tapping a row opens the note through `host.show_note`;
 * tapping its number view deletes it through `host.delete_note`.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class note_adapter extends RecyclerView.Adapter<note_adapter.MyViewHolder> {

        Context context;
        office ofice;
        body host;
        note[] data1;
        int[] dataimages;

        public note_adapter(Context ct, office _ofice, body bb)
        {
            ofice = _ofice;
            context = ct;
            host = bb;
            // The `TreeMap` keyed by note index keeps one note per index and fixes the order
            // before sorting.
            if (host.srch.equals("")){
                Map<String,note> filtered = new TreeMap<String,note>();
                note nte;
                for(Iterator it = ofice.notes.entrySet().iterator(); it.hasNext();)
                {
                    nte = (note) ((Map.Entry) it.next()).getValue();
                    if (nte.user_id.equals(ofice.cur_user.index)) {
                        filtered.put(nte.index, nte);
                    }
                }
                    data1 = filtered.values().toArray(new note[0]);
            }else{
                Map<String,note> filtered = new TreeMap<String,note>();
                note nte;
                for(Iterator it = ofice.notes.entrySet().iterator(); it.hasNext();)
                {
                    nte = (note) ((Map.Entry) it.next()).getValue();
                    // Only `str` is lowercased; `host.srch` is matched as given.
                    if (nte.str.toLowerCase().contains(host.srch) && nte.user_id.equals(ofice.cur_user.index)) {
                        filtered.put(nte.index, nte);
                    }
                }
                data1 = filtered.values().toArray(new note[0]);
            }
            // Any exception from the sort is caught and ignored, leaving `data1` in whatever order
            // it reached.
            try{
                Arrays.sort(data1);
            }catch (Exception ex){
                ex.getMessage();
            }

        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.note_row,parent,false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            try{
                // Any exception while binding is caught at the end and ignored, leaving the row
                // partly filled.
                note nte = data1[position];

                holder.notecontent.setText(nte.content);
                holder.notedate.setText(nte.mysqldate(nte.d_ate));
                holder.notetext.setText( nte.str);

                // Sets `cur_note` and `show_mode` on the office before calling `show_note`, which
                // runs with those values.
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ofice.cur_note = data1[position].index;
                        ofice.show_mode = 2;
                        host.show_note(ofice, context, host);
                    }
                });
                // The note index is captured at bind time, so the delete targets the note this row
                // showed when it was bound.
                holder.notenr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.delete_note(nte.index);
                    }
                });

            }catch (Exception ex){}
        }

        @Override
        public int getItemCount() {
            // `data1` is always assigned in the constructor, so an empty filter result gives 0
            // rows rather than a null array.
            return data1.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            TextView notetext, notedate, notenr, notecontent;
            LinearLayout notecolor;
            CardView card;
            LinearLayout main_note_layer;

            public MyViewHolder(View itemView) {
                super(itemView);

                notetext = itemView.findViewById(R.id.notetext);
                notedate = itemView.findViewById(R.id.notedate);
                notecolor = itemView.findViewById(R.id.notecolor);
                notecontent = itemView.findViewById(R.id.notecontent);
                notenr = itemView.findViewById(R.id.tasknr);
                card = itemView.findViewById(R.id.card_note);

            }
        }
    }
