/*
 * Shows one of two dialogs from the same layout, chosen by is_complete, which must be set before
 * the dialog is first shown because onCreate reads it only once. With is_complete true, it lists
 * each phase with a spinner of eligible office users. Every changed choice is written straight
 * into the phase, the project's phase map and the office's project map. Otherwise it acts as an
 * about box whose phone, web and OK views dial a number, open a site or close the dialog.
 */
package com.torrezo.universal_consultant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class test_dialog extends Dialog implements View.OnClickListener {
    public Dialog d;
    public Activity activity;
    Context ct;
    TextView txt0,txt1;
    Button ok_but;
    
    RadioButton rds[]=new RadioButton[0];
    LinearLayout filterlist;
    Spinner phs0_user;
    project prj;
    /**
     * Parallel lists filled in onCreate: spinner position n shows users_string n and assigns
     * users_index n, and position 0 is the placeholder entry with an empty id.
     */
    ArrayList<String> users_string = new ArrayList<String>();
    ArrayList<String> users_index= new ArrayList<String>();
    int cur_user0=0;
    /**
     * Read only in onCreate; the default false gives the about-box mode.
     */
    Boolean is_complete=false;
    office ofice;lang lng;
    phase phases[];

    public test_dialog(Activity a,Context cxt,office of,project dd,phase[] phss,lang lngg) { 
        super(a);
        ofice=of;lng=lngg;
        prj=dd;
        phases=phss;
        ct=cxt;
        activity=a;
    }
    /**
     * True when every phase has a non-empty user_id, and also for an empty phases array; the first
     * unassigned phase ends the scan with false.
     */
    public boolean is_all_set(){
        for (int ii=0;ii<phases.length;ii++){
                if (phases[ii].user_id.equals("")){
                    return false;
                }
            }
            return true;
    }
    @Override
    public void onClick ( View v ) { 
        // Every branch reaches the dismiss after the switch, so the dialog closes once the dial or
        // browser intent has been started.
        switch ( v.getId() ) {
        case R.id.phone:
            Intent phoneIntent = new Intent( Intent.ACTION_DIAL,Uri.parse( "tel:00000000000000" ) );
            phoneIntent .setData( Uri .parse( "tel:00000000000000" ) );
            activity.startActivity( phoneIntent );
            break;
        case R.id.url:
            String url = "https://consultant.example/";
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData( Uri.parse( url ) );
            activity.startActivity( i );
            break;
        default:
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) { 
        super.onCreate( savedInstanceState );
        // requestWindowFeature has to run before setContentView, because the window rejects
        // feature requests once content is added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.about_dialog );
        if (is_complete){
        filterlist  = (LinearLayout) findViewById( R.id.filterlist );  filterlist.removeAllViewsInLayout();
        txt1 = (TextView) findViewById( R.id.txt1 );
            
            txt0 = (TextView) findViewById( R.id.phs0_txt );
            phs0_user =(Spinner) findViewById( R.id.phs0_user );
            user[] users = ofice.users.values().toArray(new user[0]);
            int idxx=0;
            users_string.add(lng.lng[122]);
            users_index.add("");
            
                    // With no current branch, users with job_index up to 8 are offered; with a
                    // branch, only users below 8 in that branch are offered. A null or non-numeric
                    // job_index throws in Integer.valueOf.
                    if (ofice.cur_branch.equals("")) {
                
                for (int ii=0;ii<users.length;ii++){
                    if (Integer.valueOf(users[ii].job_index)<=8){
                        users_string.add(users[ii].str);
                        users_index.add(users[ii].index);
                    }
                }
            } else {
                
                        for (int ii=0;ii<users.length;ii++){
                    if (Integer.valueOf(users[ii].job_index)<8&&users[ii].br_index.equals(ofice.cur_branch)){
                        users_string.add(users[ii].str);
                        users_index.add(users[ii].index);

                    }
                    if (users[ii].index.equals(phases[0].user_id)){
                        cur_user0=ii+1;
                    }
                }
                    }
            filterlist.removeAllViews();
            // Each phase gets its own label and spinner, and cur_user0 is recomputed for each
            // phase from users_index before that spinner's selection is set.
            for (int ii=0;ii<phases.length;ii++){
            TextView txt=new TextView(ct);
            Spinner spn=new Spinner(ct);
            txt.setTextColor(Color.WHITE);
                txt.setText(phases[ii].get_str(ofice.lng));
                spn.setTag(ii);
            if (!phases[ii].user_id.equals("")){
                for (int ik=0;ik<users_index.size();ik++){
                    if (phases[ii].user_id.equals(users_index.get(ik))){
                        cur_user0=ik+1;
                        break;
                    }
                }
            }else{
                cur_user0=0;
            }
           
            // setSelection below can also fire this listener, and the equality check keeps a
            // selection that matches the stored user from stamping cupdate or re-putting the
            // project.
            spn. setOnItemSelectedListener(  new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected ( AdapterView< ? > parent, View view, int position, long id ) { 

                        // the spinner's tag holds the index of its phase
                        Integer jj=(Integer)spn.getTag();
                        if (!phases[jj].user_id.equals( users_index.get(position))){
                    phases[jj].user_id=users_index.get(position);
                            // The phase is put back under its index and the project is re-put with
                            // a fresh cupdate, so the change is visible through both maps at once
                            // and nothing remains to save when the dialog closes.
                            prj.phases.put(phases[jj].index,phases[jj]);
                            prj.cupdate = new Date();
                        ofice.projects.put(prj.index,prj);
                        }
                    }
                    @Override
                    public void onNothingSelected ( AdapterView< ? > parent ) { 

                    }
                } );

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>( ct, R.layout.spinner_item , users_string);
                spinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    
            spn.setAdapter( null );
            spn.setAdapter( spinnerArrayAdapter );
            // Unassigned phases start on position 0, the placeholder entry.
            if (!phases[ii].user_id.equals("")){
                spn.setSelection( cur_user0 );
            }else{
                spn.setSelection( 0 );
            }
            
            
            
            filterlist.addView( txt );
            filterlist.addView( spn );
          }
            txt1.setText(lng.lng[121]);
            ok_but = (Button) findViewById( R.id.ok_but );
            ok_but.setText(lng.lng[89]);
            // OK only hides the dialog, because every choice was already written by the spinner
            // listeners.
            ok_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        hide();
                    }
                });
                } else {
            // In about mode these three views are routed to onClick above.
            findViewById( R.id.phone ).setOnClickListener( this );
            findViewById( R.id.url ).setOnClickListener( this );
            findViewById( R.id.ok_but ).setOnClickListener( this );
                }
    }
}
