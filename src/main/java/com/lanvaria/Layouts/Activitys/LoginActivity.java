/*
 * Entry screen that checks the stored authorization token first and, when it is empty, shows a
 * form whose button validates both fields and hands them to SetLogin.
 */
package com.lanvaria.Layouts.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.Setters.SetLogin;

/**
 * The start: with a stored session it goes on to the main screen, otherwise it asks for the email
 * and password.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty token skips the form: MainActivity starts and finish() removes this screen
        // from the back stack. The return stops onCreate before setContentView, so the login
        // layout is never inflated.
        if (!new PreferencesSession(this).getAuthorizationToken().isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        final Functions functions = new Functions(this);
        final EditText edtEmail = findViewById(R.id.edtEmail);
        final EditText edtPassword = findViewById(R.id.edtPassword);

        findViewById(R.id.btnLogin).setOnClickListener(view -> {
            // The email is trimmed but the password is not, so spaces typed around a password are
            // sent as part of it.
            String email = edtEmail.getText().toString().trim();
            String password = edtPassword.getText().toString();

            // Fields are checked in order, and only the first empty one gets an error and focus;
            // SetLogin runs only when both pass.
            if (functions.validateNullEdtTxt(email)) {
                edtEmail.setError("Ingresa tu correo electrónico");
                edtEmail.requestFocus();
            } else if (functions.validateNullEdtTxt(password)) {
                edtPassword.setError("Ingresa tu contraseña");
                edtPassword.requestFocus();
            } else {
                new SetLogin(this, email, password).execute();
            }
        });
    }
}
