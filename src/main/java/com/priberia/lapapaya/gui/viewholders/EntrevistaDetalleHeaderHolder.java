/*
 * Builds the header of an interview detail screen from the Entrevista passed at creation: image,
 * title, date, tags, description, likes, play count, a comment box, and like, share and play
 * buttons. The views are filled once in the constructor, so a different interview needs a new
 * instance from newInstance. Comments and shares go to the EntrevistaCommentator and
 * EntrevistaSocializer supplied by the caller. Likes go straight to the server through
 * NetConnection, and the image button opens VideoPlayerActivity. The class also implements the
 * surface, prepared and media control callbacks for an in-place MediaPlayer that createPlayer sets
 * up and surfaceCreated prepares.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.gui.activities.VideoPlayerActivity;
import com.priberia.lapapaya.gui.widgets.VideoControllerView;
import com.priberia.lapapaya.interfaces.EntrevistaCommentator;
import com.priberia.lapapaya.interfaces.EntrevistaSocializer;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class EntrevistaDetalleHeaderHolder extends RecyclerView.ViewHolder implements SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "EntreDetalleHeaderHol";
    private boolean mFullscreen;
    /**
     * prepared is set in onPrepared, and userPlay decides whether playback starts as soon as
     * preparation finishes.
     */
    private boolean prepared = false;
    private boolean userPlay = false;
    private MediaPlayer player;
    private VideoControllerView controller;
    private SurfaceView videoSurface;
    private FrameLayout videoContainer;
    private Entrevista mEntrevista;
    private Activity _activity;

    /**
     * Every listener reads mEntrevista and _activity from the fields, not the parameters. The
     * views are final locals captured by the listeners rather than fields.
     */
    private EntrevistaDetalleHeaderHolder(View itemView, final Entrevista entrevista, final EntrevistaCommentator commentator, final EntrevistaSocializer socializer, final Activity activity) {
        super(itemView);
        mEntrevista = entrevista;
        _activity  = activity;
        final ImageView img = (ImageView) itemView.findViewById(R.id.img);
        final ImageButton imgButton = (ImageButton) itemView.findViewById(R.id.imgButton);
        final TextView txtTitulo = (TextView) itemView.findViewById(R.id.txtTitulo);
        final TextView txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
        final TextView txtTags = (TextView) itemView.findViewById(R.id.txtTags);
        final TextView txtDescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
        final TextView txtLikes = (TextView) itemView.findViewById(R.id.txtLikes);
        final TextView txtReprods = (TextView) itemView.findViewById(R.id.txtReprods);
        final EditText txtComentario = (EditText) itemView.findViewById(R.id.txtComentario);
        final ImageButton btnEnviar = (ImageButton) itemView.findViewById(R.id.btnEnviar);

        final ImageButton btnLike = (ImageButton) itemView.findViewById(R.id.btnLike);
        final ImageButton btnTw = (ImageButton) itemView.findViewById(R.id.btnTw);
        final ImageButton btnFb = (ImageButton) itemView.findViewById(R.id.btnFb);

        videoContainer = (FrameLayout) itemView.findViewById(R.id.videoContainer);

        txtTitulo.setText(mEntrevista.getTitulo());
        txtFecha.setText(mEntrevista.getFechaUploadStr());
        txtTags.setText("Tags: " + mEntrevista.getTags());
        txtDescripcion.setText(mEntrevista.getDescripcion());
        txtLikes.setText("" + mEntrevista.getLikes());
        txtReprods.setText(mEntrevista.getReprods() + " Reproducciones");

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, then the text is read and sent before the field is
                // cleared; clearing earlier would send an empty comment.
                InputMethodManager imm = (InputMethodManager) _activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtComentario.getWindowToken(), 0);
                commentator.addComment(mEntrevista, txtComentario.getText().toString());
                txtComentario.setText("");
            }
        });
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // txtLikes is passed along so the like count can be updated in place when the
                // server accepts the like.
                likeEntrevista(mEntrevista, _activity, txtLikes);

            }
        });
        btnTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socializer.shareTw(mEntrevista);
            }
        });
        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socializer.shareFb(mEntrevista);
            }
        });
        videoSurface = (SurfaceView) itemView.findViewById(R.id.videoSurface);

        ImageLoader.getInstance().displayImage(mEntrevista.getImagen(), img);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback of the main video happens in VideoPlayerActivity, which receives the
                // video URL under the "video" extra.
                Intent intent = new Intent(_activity,VideoPlayerActivity.class);
                intent.putExtra("video",mEntrevista.getVideo());
                _activity.startActivity(intent);

            }
        });

    }

    public static EntrevistaDetalleHeaderHolder newInstance(LayoutInflater inflater, ViewGroup parent, Entrevista entrevista, EntrevistaCommentator commentator, EntrevistaSocializer socializer, Activity activity) {
        View view = inflater.inflate(R.layout.entrevista_detalle_header, parent, false);
        return new EntrevistaDetalleHeaderHolder(view, entrevista, commentator, socializer, activity);
    }

    /**
     * Registers this holder for surface callbacks, then creates the controller and a MediaPlayer
     * on the music stream, with the interview's video URI as data source and this as prepared
     * listener. Any exception is printed and swallowed, so fields set before the failing step keep
     * their new values and later ones keep their old ones.
     */
    private void createPlayer() {
        try {
            SurfaceHolder videoHolder = videoSurface.getHolder();
            videoHolder.addCallback(this);

            controller = new VideoControllerView(_activity);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(_activity, Uri.parse(mEntrevista.getVideo()));
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addComment() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Attaches the surface and starts asynchronous preparation, which ends in onPrepared. If
        // that throws, createPlayer builds a fresh player and the two calls are tried once more; a
        // second failure is not caught and leaves this method.
        try {
            player.setDisplay(surfaceHolder);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Error surface created", e);
            createPlayer();
            player.setDisplay(surfaceHolder);
            player.prepareAsync();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only once preparation finishes does the controller get this holder as its media control
        // and the video container as its anchor, so controller calls reach a player that can
        // report duration and position.
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) itemView.findViewById(R.id.videoContainer));
        prepared = true;
        // Playback starts automatically only if userPlay is true; otherwise it waits for start()
        // from the controller.
        if (userPlay) {
            player.start();
        }
    }



    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Buffering is not tracked, so the controller always sees 0 percent.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * The control methods below delegate straight to player and assume createPlayer has set it.
     */
    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public boolean isFullScreen() {
        return mFullscreen;
    }

    /**
     * Starts an ACTION_VIEW intent on the interview's video URI so another app can show it.
     */
    @Override
    public void toggleFullScreen() {
        Log.d("DevLog", "fullscreen");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setType("video/*");
        intent.setData(Uri.parse(mEntrevista.getVideo()));
        _activity.startActivity(intent);
    }
    /**
     * Does nothing for a null interview. Without a logged-in user it shows the Facebook login
     * prompt and calls itself again with the same arguments once login completes. With a user it
     * refuses a second like locally, and otherwise posts the like and updates the entrevista and
     * the label from the reply.
     */
    private void likeEntrevista(final Entrevista entrevista, final Activity activity, final TextView txtLike){
        if (entrevista!=null) {
            if (!PapayaApp.hasUsuario()) {
                Utils.showAlertFbLogin(activity, new FBLoginCompleted() {
                    @Override
                    public void loginCompleted() {
                        likeEntrevista(entrevista,activity,txtLike);
                    }
                });
            } else {
                if (entrevista.isLiked()){
                    Utils.showErrorMessage("Like","Ya habias dado like a este video");
                } else {
                    NetConnection.likeEntrevista(PapayaApp.getUsuario(), entrevista, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                Log.d("DevLog", json.toString(2));
                                // The reply's rc code decides the outcome: 0 increments likes,
                                // marks the interview liked and refreshes the label; -2 reports an
                                // invalid user; any other code shows the server's msg or a default
                                // text.
                                Integer rc = json.getInt("rc");
                                if (rc.intValue() == 0) {
                                    entrevista.aumentaLikes();
                                    entrevista.setLiked(true);
                                    txtLike.setText(""+entrevista.getLikes());
                                } else if (rc.intValue() == -2) {
                                    Utils.showErrorMessage("Usuario invalido", "Inicia sesión nuevamente");
                                } else {
                                    Utils.showErrorMessage("Error", json.optString("msg", "Intenta mas tarde"));
                                }
                            } catch (Exception e) {
                                Log.e("DevLog", "Exception!", e);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Utils.showErrorMessage("Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");
                            Log.e("DevLog", "", throwable);
                            // Logs the error body one line per entry, skipping it when the server
                            // sent none.
                            if (responseString != null) {
                                for (String s : responseString.split("\n")) {
                                    Log.e("DevLog", s);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
