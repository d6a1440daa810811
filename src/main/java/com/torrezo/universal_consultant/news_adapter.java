/*
 * Shows a scrolling list with four fixed summary cards followed by one card per office event. The
 * constructor takes a snapshot of `ofice.events`. When the host's search box has text, it keeps
 * only events whose `all_strings` contains that text and sets `show_mode` to 2, which collapses
 * the four summary cards to zero height. `onBindViewHolder` maps positions 0–3 to the summary
 * cards and every later position to an event, read backwards through the sorted array. Tapping a
 * summary card selects a tab on `host.tabLayout2` or calls `host.show_web`. Tapping an event
 * clears any active search and opens the event's task, phase or project through the host.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class news_adapter extends RecyclerView.Adapter<news_adapter.MyViewHolder> {

        Context context;

        office ofice;
        body host;
        ViewGroup.LayoutParams params = null;

        Integer mode = 0;
        /**
         * Search text read once in the constructor. The event click handler checks it to decide
         * whether the search must be cleared before navigating.
         */
        String srch = "";
        String[] sorted_events;
        /**
         * A new array built by `toArray` in the constructor, so events added to the office later
         * appear only after a new adapter is created.
         */
        event[] events;
        /**
         * Always equals `events.length`. It is used both for the item count and for the reversed
         * index into `events`.
         */
        Integer events_count = 0;
        /**
         * 0 when the search text is empty and 2 when it is not. The summary-card branches test
         * `show_mode > 1`.
         */
        int show_mode =0;
        lang lng;

        /**
         * The host must already have `srchtext` set up, because the constructor reads it to choose
         * between showing all events and showing only the matching ones.
         */
        public news_adapter(office _ofice, Context ct, body bb, lang llng)
        {
            context = ct;
            ofice = _ofice;
            host = bb;
            srch = "";
            // A null `getText()` leaves `srch` empty, which is treated as "no search".
            if (host.srchtext.getText() != null){
                srch = host.srchtext.getText().toString();
            }

            if (srch.equals("")){
                show_mode = 0;
                events = ofice.events.values().toArray(new event[0]);
            } else{
                ArrayList<event> evs = new ArrayList<event>();
                Map.Entry<String, event> entry;
                // The match is a case-sensitive substring test of the raw search text against each
                // event's `all_strings`, so "Report" does not match "report".
                for(Iterator it = ofice.events.entrySet().iterator(); it.hasNext();) {
                    entry = (Map.Entry<String, event>) it.next();
                    if (entry.getValue().all_strings.contains(srch)){
                        evs.add(entry.getValue());
                    }
                }
                events = evs.toArray(new event[0]);
                show_mode = 2;
            }
            // Orders the events with `event`'s own `compareTo`. `Arrays.sort` on an object array
            // throws `ClassCastException` if the elements are not `Comparable`.
            Arrays.sort(events);
            events_count = events.length;
            lng = llng;
        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // `attachToRoot` is false because `RecyclerView` attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.chat_row,parent,false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            try{
                // Rows are recycled, so these resets undo state a previous binding may have left,
                // such as a card hidden for an event with an empty index or text hidden for an
                // event with empty `all_strings`.
                holder.card.setOnTouchListener(null);
                holder.msgfiletable.removeAllViews();
                holder.card.setVisibility(View.VISIBLE);
                holder.chattxt.setVisibility(View.VISIBLE);

                switch (position) {
                    case 0:
                        // the four header rows collapse while search results are shown
                        if (show_mode>1){
                            // Setting the height to 0 instead of removing the row keeps the item
                            // count unchanged, so event positions still start at 4 during a
                            // search.
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = 0;
                            holder.itemView.setLayoutParams(params);

                        }else {
                            holder.itemView.setVisibility(View.VISIBLE);
                            holder.chatuser.setText("" + lng.lng[0]);

                            holder.chatuser.setTextColor(Color.WHITE);
                            holder.user_img.setImageResource(R.drawable.projects);

                            // Uses the first four entries of the array returned by
                            // `host.get_pros_count("")`, each shown after its own label from
                            // `lng.lng`.
                            int[] projs = host.get_pros_count("");
                            String str = lng.lng[7] + " : " + String.valueOf(projs[0]) + " ";
                            str += " - " + lng.lng[202] + " : " + String.valueOf(projs[1]) + " ";
                            str += "\r\n" + lng.lng[1] + " : " + String.valueOf(projs[2]) + " ";
                            str += " - " + lng.lng[8] + " : " + String.valueOf(projs[3]) + " ";
                            holder.chattxt.setText(str);

                            holder.chatdate.setText(lng.lng[209]);
                            holder.header_label.setVisibility(View.VISIBLE);
                            holder.redown_img.setVisibility(View.GONE);

                            holder.msgfiletable.setVisibility(View.GONE);
                            // Each summary card selects a different host tab: projects card
                            // selects tab 0, tasks card tab 2, messages card tab 1.
                            holder.card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    host.tabLayout2.selectTab(host.tabLayout2.getTabAt(0));
                                }
                            });
                        }
                        break;
                    case 1:
                        if (show_mode>1){
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = 0;
                            holder.itemView.setLayoutParams(params);

                        }else {

                        holder.itemView.setVisibility(View.VISIBLE);

                        holder.chatuser.setText("" + lng.lng[3]);

                        holder.chatuser.setTextColor(Color.WHITE);
                        holder.user_img.setImageResource(R.drawable.tasks);

                        // Mixes static counters on `body` with the host instance's lists, so this
                        // card reflects whatever those collections hold at bind time.
                        String str = lng.lng[10] + " : " + String.valueOf(body.user_tasks_count);
                        str += " - " + lng.lng[11] + " : " + String.valueOf(body.usertasks.size());
                        str += "\r\n" + lng.lng[203] + " : " + String.valueOf(body.new_usertasks.size());
                        holder.chattxt.setText(str);

                        holder.chatdate.setText(lng.lng[210]);
                        holder.header_label.setVisibility(View.VISIBLE);
                        holder.redown_img.setVisibility(View.GONE);

                        holder.msgfiletable.setVisibility(View.GONE);
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.tabLayout2.selectTab(host.tabLayout2.getTabAt(2));
                            }
                        });
                        }
                        break;
                    case 2:
                        if (show_mode>1){
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = 0;
                            holder.itemView.setLayoutParams(params);

                        }else {

                        holder.itemView.setVisibility(View.VISIBLE);

                        holder.chatuser.setText("" + lng.lng[2]);

                        holder.chatuser.setTextColor(Color.WHITE);
                        holder.user_img.setImageResource(R.drawable.messages);

                        holder.header_label.setVisibility(View.VISIBLE);
                        holder.redown_img.setVisibility(View.GONE);

                        String str = lng.lng[204] + " : " + String.valueOf(host.new_msgs.size());
                        str += " - " + lng.lng[205] + " : " + String.valueOf(host.unread_msgs.size());
                        int usrs = 0;
                        int clnts = 0;
                        Map.Entry<String, user> entry;

                        // Counts every office user into exactly one of two totals: users whose
                        // `job_index` equals the string "9" go to `clnts`, and all others go to
                        // `usrs`.
                        for(Iterator it = ofice.users.entrySet().iterator(); it.hasNext();)
                        {
                            entry = (Map.Entry<String, user>) it.next();
                            if ("9".equals(entry.getValue().job_index)) {
                                clnts += 1;
                            }else{
                                usrs+=1;
                            }
                        }

                        str += "\r\n" + lng.lng[206] + " : " + usrs;
                        str += " - " + lng.lng[207] + " : " + clnts;

                        holder.chattxt.setText(str);
                        holder.chatdate.setText(lng.lng[211]);

                        holder.msgfiletable.setVisibility(View.GONE);
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.tabLayout2.selectTab(host.tabLayout2.getTabAt(1));
                            }
                        });
                        }
                        break;
                    case 3:
                        if (show_mode>1){
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = 0;
                            holder.itemView.setLayoutParams(params);


                        }else {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.chatuser.setText("Universal Consultant");

                        holder.chatuser.setTextColor(Color.WHITE);
                        holder.user_img.setImageResource(R.drawable.icon2);

                        holder.redown_img.setVisibility(View.GONE);

                        holder.header_label.setVisibility(View.VISIBLE);

                        String str = lng.lng[208];
                        str += "\r\nwww.company.example";
                        holder.chattxt.setText(str);
                        holder.chatdate.setText(lng.lng[212]);
                        holder.msgfiletable.setVisibility(View.GONE);
                            // This card does not switch tabs; it hands off to `host.show_web`.
                            holder.card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        host.show_web();
                                }
                            });
                        }
                        break;
                    default:
                        // A recycled holder may have been collapsed to height 0 by a summary-card
                        // branch during a search, so event rows restore full-width, wrap-content
                        // parameters before binding.
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                        // event rows follow the four header rows, read from the end of the array
                        final event eve = events[events_count - (position - 3)];

                        String id = eve.index;

                            // An event with an empty index hides its card, but the rest of the row
                            // is still bound.
                            if (id.equals("")) {
                                holder.card.setVisibility(View.GONE);
                            }
                            holder.redown_img.setVisibility(View.GONE);
                            holder.header_label.setVisibility(View.GONE);

                            // An event whose `user_id` is not in `ofice.users` shows the fallback
                            // label `lng.lng[122]`, and its avatar is not changed.
                            user usr = ofice.users.get(eve.user_id);
                            final String username = usr == null ? lng.lng[122] : usr.str;
                            holder.chatuser.setTextColor(Color.BLACK);
                            holder.chatuser.setText(username);
                                // The avatar is replaced only when the user has an image index
                                // that is found in `ofice.ufiles`. The file is then drawn through
                                // `host.set_file_to_image`.
                                if (usr != null && usr.img_index !=null){
                                    if (usr.img_index != ""){
                                        if (ofice.ufiles.containsKey(usr.img_index)) {
                                            _file fle = ofice.ufiles.get(usr.img_index);
                                            host.set_file_to_image(fle,holder.user_img);
                                        }
                                    }
                                }
                        String str = host.get_event_string(eve);
                                holder.chattxt.setText(str);
                                holder.chatdate.setText(eve.mysqldate(eve.d_ate));

                                // When `lng_casee` is 0 the date is aligned to the text end; for
                                // any other value it is aligned to the start.
                                if (lng.lng_casee==0) {
                                    holder.chatdate.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
                                } else {
                                    holder.chatdate.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                                }

                                // Hidden here and made visible again at the start of the next
                                // binding.
                                if (eve.all_strings.equals("")) {
                                    holder.chattxt.setVisibility(View.GONE);
                                }

                                 holder.msgfiletable.setVisibility(View.GONE);

                                // Navigation targets follow a fixed precedence: a task index wins,
                                // then a phase index, then a project index that exists in
                                // `ofice.projects`. An event with none of these does nothing.
                                holder.card.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                    // Runs before navigating. It empties the search box and
                                    // triggers the search button so the host rebuilds its lists
                                    // without the filter.
                                    if (!srch.equals("")){
                                        host.srchtext.setText("");
                                        host.srchbut.callOnClick();
                                    }

                                    if (!eve.tsk_index.equals("")){
                                        host.tabLayout2.selectTab(host.tabLayout2.getTabAt(2));
                                        // The current task is set before `show_task` runs, so the
                                        // task view opens on this event's task.
                                        host.ofice.cur_task = eve.tsk_index;
                                        host.show_task(host.ofice, host.ct, host);

                                    }else{
                                        if (!eve.phs_index.equals("")){
                                            host.tabLayout2.selectTab(host.tabLayout2.getTabAt(0));
                                            host.ofice.cur_project = eve.pro_index;
                                            host.ofice.cur_phase = eve.phs_index;
                                            host.show_project(host.ofice,host, host);
                                            // `cur_phase` is assigned again after `show_project`,
                                            // so `show_phase` sees this event's phase whatever
                                            // `show_project` left in it.
                                            host.ofice.cur_phase = eve.phs_index;
                                            if (!eve.phs_index.equals("")) {
                                                host.ofice.ex_phase = eve.phs_index;
                                            }
                                            host.show_phase(host.ofice,host,host);
                                        }else {
                                            // A project index not present in `ofice.projects`
                                            // leaves the current screen unchanged.
                                            if (host.ofice.projects.keySet().contains(eve.pro_index)) {
                                                host.tabLayout2.selectTab(host.tabLayout2.getTabAt(0));
                                                host.ofice.cur_project = eve.pro_index;
                                                host.ofice.cur_phase = "";
                                                host.ofice.tab_mode = 0;
                                                host.show_projects(false);
                                            }
                                        }
                                    }
                                        }catch (Exception ex){
                                        }
                            }
                                    });

                        break;
                }
            }catch (Exception ex){
            }

        }

        @Override
        public int getItemCount() {
            // The extra 4 are the summary cards. They stay counted during a search even though
            // they are collapsed to zero height.
            return events_count + 4;
        }

    /**
     * Caches the views of one `chat_row` layout so that binding does not repeat `findViewById`
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
            TextView chatuser, chattxt,chatdate;
            ImageView user_img;
            ImageView redown_img;
            LinearLayout phscolor;
            LinearLayout main_phase_layer;
            LinearLayout header_label;

            TableLayout msgfiletable;

            CardView card;

            public MyViewHolder(View itemView) {
                super(itemView);

                msgfiletable = itemView.findViewById(R.id.msgfiletable);
                chatuser = itemView.findViewById(R.id.chatuser);
                chattxt = itemView.findViewById(R.id.chattxt);
                chatdate = itemView.findViewById(R.id.chatdate);

                user_img = itemView.findViewById(R.id.pro_img);
                phscolor = itemView.findViewById(R.id.phaseclr);
                card = itemView.findViewById(R.id.card_pro);
                redown_img = itemView.findViewById(R.id.redownload);
                main_phase_layer = itemView.findViewById(R.id.main_phase_layer);
                header_label = itemView.findViewById(R.id.header_label);

            }
        }

        /**
         * Maps a file's extension to an icon drawable by exact, case-sensitive match, including
         * the leading dot. For example ".jpg" gives `R.drawable.png`, while ".JPG", an unknown
         * extension or a null `ext` gives `R.drawable.file`.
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
