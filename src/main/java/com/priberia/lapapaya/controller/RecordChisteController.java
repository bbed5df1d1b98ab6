/*
 * Drives the press-and-hold joke recorder panel. A toggle button expands or collapses the panel
 * once a user is logged in, holding the record button captures microphone audio to a single file
 * on external storage, and the listen and send buttons play that file back or upload it with a
 * title. Every handler shares the recorder, the player and the file path, so each step stops or
 * replaces the current player before touching the file. Listen and send stay disabled until a
 * recording has stopped without error, and an upload without a user first shows a login prompt,
 * then runs again when login completes.
 */
package com.priberia.lapapaya.controller;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.TextHttpResponseHandlerMessage;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.ScreenUtils;
import com.priberia.lapapaya.utilities.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecordChisteController
{
    private static final String TAG = "RecordChisteController";

    private Activity _activity;

    private final View containerAddChiste;
    private final Button btnShowHideAddChiste;
    /**
     * Panel heights passed to ScreenUtils.resize for the collapsed and expanded states;
     * collapsedAddChiste records which of the two is currently applied.
     */
    private final int collapsedHeightAddChiste = 40;
    private final int expandedHeightAddChiste = 300;
    private boolean collapsedAddChiste;

    private Button btnEscuchar;
    private Button btnGrabar;
    private Button btnEnviar;
    private EditText txtTitulo;
    private TextView lblStatus;

    private String mFileName = null;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    public RecordChisteController(View itemView, final Activity activity) {
        _activity = activity;
        containerAddChiste = itemView.findViewById(R.id.containerAddChiste);
        btnShowHideAddChiste = (Button)itemView.findViewById(R.id.btnShowHideAddChiste);
        btnEscuchar = (Button)itemView.findViewById(R.id.btnEscuchar);
        btnGrabar = (Button)itemView.findViewById(R.id.btnGrabar);
        btnEnviar = (Button)itemView.findViewById(R.id.btnEnviar);
        txtTitulo = (EditText)itemView.findViewById(R.id.txtTitulo);
        lblStatus = (TextView)itemView.findViewById(R.id.lblStatus);

        // Starts collapsed so the flag and the applied height agree before the first toggle.
        ScreenUtils.resize(containerAddChiste, collapsedHeightAddChiste);
        collapsedAddChiste = true;
        btnShowHideAddChiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PapayaApp.hasUsuario()) {
                    ScreenUtils.resize(containerAddChiste, collapsedAddChiste ? expandedHeightAddChiste : collapsedHeightAddChiste);
                    collapsedAddChiste = !collapsedAddChiste;
                } else {
                    // Without a user the panel is not toggled now; the login callback performs the
                    // same toggle, so the panel opens right after a successful login.
                    Utils.showAlertFbLogin(activity, new FBLoginCompleted() {
                        @Override
                        public void loginCompleted() {
                            ScreenUtils.resize(containerAddChiste, collapsedAddChiste ? expandedHeightAddChiste : collapsedHeightAddChiste);
                            collapsedAddChiste = !collapsedAddChiste;
                        }
                    });
                }
            }
        });

        // Nothing exists to play or send yet; stopRecording is the only place these buttons get
        // enabled.
        btnEscuchar.setEnabled(false);
        btnEnviar.setEnabled(false);

        // A fixed path, so every take overwrites the previous one and listen and send always use
        // the latest recording.
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/chiste.m4a";
        // Hardware volume keys then adjust the music stream, the same stream listenAudio plays on.
        _activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Created up front so startRecording and stopRecording can call reset, stop and isPlaying
        // without null checks.
        mRecorder = new MediaRecorder();
        mPlayer = new MediaPlayer();

        btnEscuchar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenAudio();
            }
        });
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAudio();
            }
        });

        // Press-and-hold recording: ACTION_DOWN starts a take, and ACTION_UP or ACTION_CANCEL ends
        // it. Returning false leaves the event unconsumed, so the button's own touch handling
        // still runs.
        btnGrabar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording();
                }
                return false;
            }
        });
    }

    /**
     * Stops any playback so the file is not read while it is being overwritten. reset returns the
     * recorder to its initial state whatever happened to the previous take, and the setters then
     * run in the order the recorder requires: source, output format, file, encoder, prepare. If
     * prepare fails, the take is abandoned without start, so the following stopRecording takes its
     * error branch.
     */
    private void startRecording() {
        if(mPlayer.isPlaying())
            mPlayer.stop();
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            return;
        }
        mRecorder.start();
        lblStatus.setText("Grabando...");

    }

    /**
     * The label is reset before stop so it changes back even when stop throws. stop throws a
     * RuntimeException when the recorder was never started or captured no usable audio, as with a
     * very quick tap; that case shows a hint to hold the button and leaves listen and send as they
     * were.
     */
    private void stopRecording() {
        if(mPlayer.isPlaying())
            mPlayer.stop();
        try {
            lblStatus.setText("Grabar");
            mRecorder.stop();
            btnEscuchar.setEnabled(true);
            btnEnviar.setEnabled(true);
        } catch(RuntimeException rte) {
            Log.w("Tornell", "Stop recording", rte);
            Toast.makeText(_activity, "Manten presionado el boton para grabar tu chiste", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replays the last take from the start: each tap releases the old player and prepares a new
     * one, so repeated taps restart playback rather than resume it. An IOException from the data
     * source or prepare is only logged, and the new player stays unstarted.
     */
    private void listenAudio() {
        try {
            if(mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }
    }



    /**
     * A player is prepared here only to read the take's duration in milliseconds; anything under 1
     * ms is rejected, and so is an empty title. The whole file is then read into memory and
     * wrapped in a stream. An exception in these steps shows an error and leaves bis null, which
     * skips the upload; the two validation returns skip it as well.
     */
    private void sendAudio() {
        if(PapayaApp.hasUsuario()) {
            ByteArrayInputStream bis = null;
            try {
                mPlayer.release();
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(mFileName);
                mPlayer.prepare();
                Log.d("Tornell", "Duration: " + mPlayer.getDuration());
                if(mPlayer.getDuration() < 1) {
                    Utils.showErrorMessage("Tu chiste es muy corto", "Asegurate de que la grabacion sea correcta");
                    return;
                }

                if(txtTitulo.getText().toString().length() == 0) {
                    Utils.showErrorMessage("Espera", "Debes ponerle un titulo a tu chiste!");
                    return;
                }
                File f = new File(mFileName);
                byte[] b = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(f);
                fis.read(b);
                fis.close();
                bis = new ByteArrayInputStream(b);
            } catch (Exception e) {
                Log.e(TAG, "Error generando bytes de audio", e);
                Utils.showErrorMessage("Error!", "No pudimos leer tu grabacion, intenta grabarla de nuevo");
            }
            if (bis != null) {
                // The third argument is passed as an empty string. The progress message shown in
                // onStart is hidden in both onSuccess and onFailure.
                NetConnection.addChiste(PapayaApp.getUsuario(), txtTitulo.getText().toString(),"", bis, new TextHttpResponseHandlerMessage() {
                    @Override
                public void onStart() {
                    showMessage(_activity, "Enviando...");
                }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        hideMessage();
                        try {
                            // Response code rc: 0 means the joke was accepted and awaits approval,
                            // -2 means the user must log in again, and any other value gets a
                            // generic save error. A body that is not JSON or lacks rc is only
                            // logged, with no message to the user.
                            Integer rc = new JSONObject(s).getInt("rc");
                            if (rc == 0)
                                Utils.showSuccessMessage("Recibimos tu chiste\nEn cuanto sea aprobado podras escucharlo!");
                            else if (rc == -2)
                                Utils.showErrorMessage("Usuario invalido", "Inicia sesi\u00f3n nuevamente");
                            else {
                                Utils.showErrorMessage("Error!", "Ocurrio un error mientras guardabamos tu chiste, intenta mas tarde");
                            }

                        } catch (Exception e) {
                            Log.e("Tornell", "Exception!", e);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable t) {
                        hideMessage();
                        Utils.createAlert(_activity, "Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");
                        Log.e("Tornell", "", t);
                        // When present, the raw response body is logged one line per log entry.
                        if (s != null)
                            for (String ss : s.split("\n"))
                                Log.e("Tornell", ss);
                    }
                });
            }
        } else {//requerido registro para enviar chiste
            // After login completes, sendAudio runs again with a user and repeats every check.
            Utils.showAlertFbLogin(_activity, new FBLoginCompleted() {
                @Override
                public void loginCompleted() {
                    sendAudio();
                }
            });
        }
    }

}
