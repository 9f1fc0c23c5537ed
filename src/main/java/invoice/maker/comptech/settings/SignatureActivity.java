package invoice.maker.comptech.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Signature pad shown in landscape. Save stores the drawn bitmap through SignatureView and closes
 * the screen.
 */
public class SignatureActivity extends Activity {

    SignatureView signatureView;

    View.OnClickListener createSaveListener(Button saveButton) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is saved before finish, so the screen closes only after saveBitmap
                // returns. While the saved signature shows, the pad is hidden and never laid out,
                // and the saved file stays.
                if (signatureView.signaturePad.getVisibility() == View.VISIBLE)
                    signatureView.saveBitmap(signatureView.signaturePad.getBitmap());
                finish();

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signatureView = new SignatureView(this);
        setContentView(signatureView);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        signatureView.saveButton.setOnClickListener(createSaveListener(signatureView.saveButton));
        signatureView.setBackgroundColor(Color.WHITE);
    }
}
