/*
 * Shows the about screen with a formatted version line and a support text whose email addresses
 * become links, and turns taps on the logo into a password prompt. A matching password opens
 * InternalSettingsActivity, and the tap counter is cleared on every resume.
 */
package eu.privirel.mt.scan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.privirel.mt.scan.R;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

    /**
     * Logo taps since the last prompt or resume.
     */
    private int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Resources resources = getResources();

        View logoView = findViewById(R.id.about_logo);
        logoView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tapCount += 1;
                        // The count is cleared as soon as it reaches one, so every single tap
                        // opens the prompt.
                        if (tapCount == 1) {
                            tapCount = 0;
                            showPasswordPrompt();
                        }
                    }
                }
        );

        // The build label is fixed text followed by a number in parentheses, and it is then
        // inserted into the version_string resource template.
        String buildDate = String.format(Locale.getDefault(), "%s (%d)", "20250410", 125);
        ((TextView) findViewById(R.id.version_string)).setText(String.format(resources.getText(R.string.version_string).toString(), buildDate));

        Linkify.addLinks(((TextView) findViewById(R.id.support_string)), Linkify.EMAIL_ADDRESSES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tapCount = 0;
    }

    private void checkPassword(String password) {
        // Compared case-sensitively against one fixed value; any other input, including an empty
        // field, just closes the dialog without feedback.
        if ("CHANGE_ME".equals(password)) {
            Intent settingsIntent = new Intent(this, InternalSettingsActivity.class);
            startActivity(settingsIntent);
        }
    }

    private void showPasswordPrompt() {
        final View passwordView  = LayoutInflater.from(this)
                .inflate(R.layout.prompt_password, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(passwordView);
        final EditText passwordField = (EditText) passwordView.findViewById(R.id.password_prompt_value);
        // The prompt cannot be dismissed by back or by an outside touch; OK is its only button,
        // and it always dismisses after checking.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPassword(passwordField.getText().toString());
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
