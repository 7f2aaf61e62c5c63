/*
 * Wraps one ProgressDialog that the sign-in, register and count screens show while a server
 * request runs. Each instance builds the dialog once and reuses it for every show and dismiss.
 */
package tech.garbeto.madademadeena;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    Context context;
    ProgressDialog progressDialog;

    public LoadingDialog(Context context)
    {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot close it by tapping; the activities dismiss it
        // themselves.
        progressDialog.setCancelable(false);



    }

    public void show(){
        progressDialog.setTitle("LOADING");
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
    }

    public void dismiss(){
        progressDialog.dismiss();
    }

    public boolean isShowing(){
        return progressDialog.isShowing();
    }


}
