/*
 * RecyclerView adapter that always shows exactly one placeholder row built from the empty_row
 * layout, with the fixed text "Empty List" and a blank second line. The constructor stores host,
 * language and office references, but inflating and binding use only the context.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class empty_adapter extends RecyclerView.Adapter<empty_adapter.MyViewHolder> {

    office ofice;
    body host;
    lang lng;
    Context context;


    public empty_adapter(Context ct,body bb,lang lngg, office oficee){
        context = ct;
        ofice=oficee;
        host=bb;
        lng=lngg;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.empty_row,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(empty_adapter.MyViewHolder holder, int position) {

        holder.emptycontent.setText("Empty List");
        holder.emptyaddress.setText("");

    }

    @Override
    public int getItemCount() {
        // Always one, so the placeholder row appears whatever data exists elsewhere.
        return 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView emptycontent,emptyaddress;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Both views are looked up once per holder, so binding only sets text.
            emptycontent=(TextView)itemView.findViewById(R.id.emptycontent);
            emptyaddress=(TextView)itemView.findViewById(R.id.emptyaddress);


        }
    }

}
