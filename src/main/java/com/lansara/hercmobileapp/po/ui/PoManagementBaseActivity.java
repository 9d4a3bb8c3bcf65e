/*
 * Hosts the PO management screens in a single container, starting with the PO management home
 * fragment. The header's left image is set up as a back button, while the right image and cart
 * count are hidden. Fragments call onBackRequested to hide the keyboard, and the back action
 * returns to the previous screen and then resets a session email value. It also shows a full-size
 * welcome banner dialog and answers PO popup menu choices with a toast.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

public class PoManagementBaseActivity extends HercBaseActivity implements PopupMenu.OnMenuItemClickListener {
    private FragmentTransaction fragmentTransaction = null;
    private BaseFragment currentFragment = null;
    private ImageView rightImage;
    private ImageView leftImage;
    private HertzVitesseMediumTextView cartCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_po_home);
        //Setting up the default fragment
        if (savedInstanceState == null) {
            // Runs only on a first start; after recreation the fragment manager restores the
            // existing fragment, and adding another here would stack a duplicate.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            PoManagementFragment fragment = new PoManagementFragment();
            currentFragment = fragment;
            fragmentTransaction.add(R.id.po_frag_container, fragment, "PO_MANAGEMENT_HOME");
            fragmentTransaction.commit();
        }
        leftImage = (ImageView) findViewById(R.id.header_leftimage);
        leftImage.setImageResource(R.drawable.back_btn);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightImage = (ImageView) findViewById(R.id.header_rightimage);
        rightImage.setVisibility(View.GONE);
        cartCountText = (HertzVitesseMediumTextView)findViewById(R.id.header_cartcount);
        cartCountText.setVisibility(View.GONE);
    }

    @Override
    public void onBackRequested() {
        // Hides the keyboard only when some view holds focus, because the window token is taken
        // from that view.
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the session email value to account after the normal back handling.
        super.onBackPressed();
        AppSession.setEmailAddress("account");
    }

    public void showPopup(View v) {

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.welcome_banner_layout, viewGroup, false);
        // Sizes the banner to the visible display frame taken above; the 1.0f factor keeps the
        // full size, so a width of 1080 stays 1080.
        dialogView.setMinimumWidth((int)(rectangle.width() * 1.0f));
        dialogView.setMinimumHeight((int)(rectangle.height() * 1.0f));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every menu choice shows its title in a toast before the switch runs.
        Toast.makeText(this, "Selected Item: " + menuItem.getTitle(), Toast.LENGTH_SHORT).show();
        switch (menuItem.getItemId()) {
            case R.id.update_po:
                // Returning true marks update and view-changes as handled; any other item returns
                // false and is left to other handlers.
                return true;
            case R.id.view_po_changes:
                return true;
            default:
                break;
        }
        return false;
    }
}
