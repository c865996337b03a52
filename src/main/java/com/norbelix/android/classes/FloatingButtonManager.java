/*
 * Sets up a floating action button and its expanding menu on the given activity, choosing the
 * setup by the activity's runtime simple class name. The constructor runs init, which first looks
 * up the shared views (menu, main button, overlay) with getObjects and then calls one setup
 * method. List variants relabel the screen, wire both the main button and the overlay to
 * toggleMenu, hide the expand button and make a second button open a form or dialog. View variants
 * add an edit button styled like the main one. toggleMenu flips the overlay's visibility together
 * with the menu's expanded state.
 */
package com.norbelix.android.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.norbelix.android.R;
import com.norbelix.android.dialogs.NewMontaturaDialog;
import com.norbelix.android.fishermanlog.CattureFormActivity;
import com.norbelix.android.fishermanlog.GiornateFormActivity;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;

public class FloatingButtonManager {

    /**
     * Activity whose layout is searched for every view and which launches the forms and the
     * dialog.
     */
    private Activity act;
    /**
     * Label text given to the list variants, shown in the textButton view.
     */
    private String btnLabel;
    private FloatingActionButton button;
    private FloatingActionsMenu actionsMenu;
    /**
     * Overlay shown while the menu is open; on list screens touching it closes the menu again.
     */
    private RelativeLayout ovlay;

    /**
     * All view wiring happens here, so the activity's content view must already be set, or
     * findViewById returns null and getObjects fails.
     */
    public FloatingButtonManager(Activity a,Context ctx,String btnLbl){
        act=a;
        btnLabel=btnLbl;
        init();
    }

    /**
     * Matches on the exact simple class name, so a subclass or a renamed class falls through every
     * branch; then only getObjects runs and the main button gets no click listener.
     */
    public void init() {
        // Must run first, because every branch reads button, actionsMenu or ovlay, which are set
        // here.
        getObjects();
        if(act.getClass().getSimpleName().equals("GiornateFragment")){
            initGiornateListButton(btnLabel);
        } else if(act.getClass().getSimpleName().equals("CattureFragment")){
            initCattureListButton(btnLabel);
        } else if(act.getClass().getSimpleName().equals("EntryListFragment")){
            initMontatureListButton(btnLabel);
        } else if(act.getClass().getSimpleName().equals("LuoghiFragment")){
            initLuoghiListButton(btnLabel);
        } else if(act.getClass().getSimpleName().equals("LuoghiFragment2")){
            initLuoghiListButton(btnLabel);
        } else if(act.getClass().getSimpleName().equals("GiornateShowActivity")){
            initGiornateViewButton();
        } else if(act.getClass().getSimpleName().equals("LuoghiShowActivity")){
            initLuoghiViewButton();
        } else if(act.getClass().getSimpleName().equals("CattureShowActivity")){
            initCattureViewButton();
        }
    }

    public void getObjects(){
        actionsMenu = (FloatingActionsMenu) act.findViewById(R.id.multiple_actions);
        button = (FloatingActionButton) act.findViewById(R.id.button);
        // The main button gets the plus icon on every screen, view screens included.
        button.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_plus));
        ovlay=(RelativeLayout) act.findViewById(R.id.overlay);
    }

    public void initLuoghiListButton(String btn_Label){
        TextView tss=(TextView)act.findViewById(R.id.textButton);
        tss.setText(btn_Label);
        // Touching the overlay closes the open menu; returning false leaves the event unconsumed,
        // so the view's own touch handling still runs.
        ovlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleMenu();
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // Hides the view with id fab_expand_menu_button, which leaves the main button as the
        // control that opens the menu.
        ImageButton fab=(ImageButton)act.findViewById(R.id.fab_expand_menu_button);
        fab.setVisibility(View.GONE);
        FloatingActionButton btn2=(FloatingActionButton)act.findViewById(R.id.fab_btn);
        btn2.setIconDrawable(act.getResources().getDrawable(R.drawable.fisher_luoghi));
        btn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(act, LuoghiFormActivity.class);
                // Request code 1 is also used by the Catture and Giornate forms, so result
                // handling on act receives 1 for each of them.
                act.startActivityForResult(i,1);
            }
        });
    }

    /**
     * Same wiring as the other list variants, but the second button shows a dialog instead of
     * starting an activity, so no activity result comes back.
     */
    public void initMontatureListButton(String btn_Label){
        TextView tss=(TextView)act.findViewById(R.id.textButton);
        tss.setText(btn_Label);
        ovlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleMenu();
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        ImageButton fab=(ImageButton)act.findViewById(R.id.fab_expand_menu_button);
        fab.setVisibility(View.GONE);
        FloatingActionButton btn2=(FloatingActionButton)act.findViewById(R.id.fab_btn);
        btn2.setIconDrawable(act.getResources().getDrawable(R.drawable.fisher_montature));
        btn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                NewMontaturaDialog dia=new NewMontaturaDialog();
                // Shown through the activity's framework fragment manager under the tag "MONT".
                dia.show(act.getFragmentManager(), "MONT");
            }
        });
    }

    public void initCattureListButton(String btn_Label){
        TextView tss=(TextView)act.findViewById(R.id.textButton);
        tss.setText(btn_Label);
        ovlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleMenu();
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        ImageButton fab=(ImageButton)act.findViewById(R.id.fab_expand_menu_button);
        fab.setVisibility(View.GONE);
        FloatingActionButton btn2=(FloatingActionButton)act.findViewById(R.id.fab_btn);
        // Only the icon and the target form activity differ from the Luoghi list setup.
        btn2.setIconDrawable(act.getResources().getDrawable(R.drawable.cattura));
        btn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(act, CattureFormActivity.class);
                act.startActivityForResult(i, 1);
            }
        });
    }

    public void initGiornateListButton(String btn_Label){
        TextView tss=(TextView)act.findViewById(R.id.textButton);
        tss.setText(btn_Label);
        ovlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleMenu();
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        ImageButton fab=(ImageButton)act.findViewById(R.id.fab_expand_menu_button);
        fab.setVisibility(View.GONE);
        FloatingActionButton btn2=(FloatingActionButton) (act.findViewById(R.id.fab_btn));
        // Only the icon and the target form activity differ from the Luoghi list setup.
        btn2.setIconDrawable(act.getResources().getDrawable(R.drawable.giornate));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(act, GiornateFormActivity.class);
                act.startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Unlike the list variants, no touch listener is set on the overlay here, so the main button's
     * call to toggleMenu is what shows and hides it.
     */
    public void initGiornateViewButton(){
        FloatingActionButton share=new FloatingActionButton(act);
        share.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_action_share));
        // The normal, pressed and disabled colors are copied from the main button so the new
        // buttons look like it.
        share.setColorNormal(button.getColorNormal());
        share.setColorPressed(button.getColorPressed());
        share.setColorDisabled(button.getColorDisabled());
        share.setId(R.id.share_floating);
        FloatingActionButton edit=new FloatingActionButton(act);
        edit.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_edit_action));
        edit.setColorNormal(button.getColorNormal());
        edit.setColorPressed(button.getColorPressed());
        edit.setColorDisabled(button.getColorDisabled());
        edit.setId(R.id.edit_floating);
        // The edit button is appended to the menu that toggleMenu expands.
        actionsMenu.addButton(edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Same setup as initGiornateViewButton.
     */
    public void initLuoghiViewButton(){
        FloatingActionButton share=new FloatingActionButton(act);
        share.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_action_share));
        share.setColorNormal(button.getColorNormal());
        share.setColorPressed(button.getColorPressed());
        share.setColorDisabled(button.getColorDisabled());
        share.setId(R.id.share_floating);
        FloatingActionButton edit=new FloatingActionButton(act);
        edit.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_edit_action));
        edit.setColorNormal(button.getColorNormal());
        edit.setColorPressed(button.getColorPressed());
        edit.setColorDisabled(button.getColorDisabled());
        edit.setId(R.id.edit_floating);
        actionsMenu.addButton(edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Same setup as initGiornateViewButton.
     */
    public void initCattureViewButton(){
        FloatingActionButton share=new FloatingActionButton(act);
        share.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_action_share));
        share.setColorNormal(button.getColorNormal());
        share.setColorPressed(button.getColorPressed());
        share.setColorDisabled(button.getColorDisabled());
        share.setId(R.id.share_floating);
        FloatingActionButton edit=new FloatingActionButton(act);
        edit.setIconDrawable(act.getResources().getDrawable(R.drawable.ic_edit_action));
        edit.setColorNormal(button.getColorNormal());
        edit.setColorPressed(button.getColorPressed());
        edit.setColorDisabled(button.getColorDisabled());
        edit.setId(R.id.edit_floating);
        actionsMenu.addButton(edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Overlay and menu stay in step only if the overlay starts hidden while the menu is collapsed.
     * Example: overlay GONE and menu collapsed become VISIBLE and expanded, and a second call
     * restores both. An INVISIBLE overlay counts as not visible and is made VISIBLE.
     */
    public void toggleMenu(){
        if(ovlay.getVisibility()==View.VISIBLE){
            ovlay.setVisibility(View.GONE);
        }
        else {
            ovlay.setVisibility(View.VISIBLE);
        }
        actionsMenu.toggle();
    }
}
