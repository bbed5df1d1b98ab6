/*
 * Shows a paged, filterable list of audio jokes and plays one at a time: a single MediaPlayer
 * streams the selected joke, and a cached ending clip is played after it finishes. loadMore
 * fetches pages from NetConnection into ChistesAdapter and drives the footer status, while the
 * adapter calls bindChisteHolder so the fragment knows which view holder shows each joke.
 * playChiste moves the active controls to the playing joke's holder, and a Handler loop reposting
 * itself every 100 ms copies the player position into that seek bar and time label. Completed
 * plays and likes are sent to the server and refresh the visible rows.
 */
package com.priberia.lapapaya.gui.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.enums.Orden;
import com.priberia.lapapaya.enums.PlayBtnStatus;
import com.priberia.lapapaya.gui.adapters.ChistesAdapter;
import com.priberia.lapapaya.gui.viewholders.ChisteHeaderHolder;
import com.priberia.lapapaya.gui.viewholders.ChisteViewHolder;
import com.priberia.lapapaya.gui.viewholders.LoadMoreFooterHolder;
import com.priberia.lapapaya.gui.widgets.SwipeRefreshLayoutRecycler;
import com.priberia.lapapaya.interfaces.ChisteFilterer;
import com.priberia.lapapaya.interfaces.ChistePlayer;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.ScreenUtils;
import com.priberia.lapapaya.utilities.SocialUtils;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChistesFragment extends Fragment
						  		implements 	SwipeRefreshLayout.OnRefreshListener,
						  					ChistePlayer,
						  					MediaPlayer.OnCompletionListener,
						  					MediaPlayer.OnSeekCompleteListener,
						  					MediaPlayer.OnPreparedListener,
						  					MediaPlayer.OnErrorListener,
						  					ChisteFilterer{
	private static final String TAG = "ChistesFragment";
	
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private ChistesAdapter mAdapter;
	private SwipeRefreshLayoutRecycler mSwipeLayout;
	private MediaPlayer audioPlayer;
	private MediaPlayer endingPlayer;
	/**
	 * Joke held by audioPlayer, compared by reference in playChiste, so clicking the same joke
	 * again resumes instead of restarting.
	 */
	private Chiste _playingChiste;
	/**
	 * These four controls come from the playing joke's holder via setPlayerControls; the
	 * one-argument setPlayBtn and the progress loop act only on them, and stay null until the
	 * first play.
	 */
	private TextView _curLblTiempo;
	private SeekBar _curSeekBar;
	private ProgressBar _curLoading;
	private ImageButton _curBtnPlay;
	private LoadMoreFooterHolder footer;
	private ChisteHeaderHolder header;
	/**
	 * Filled by bindChisteHolder; setPlayerControls looks the playing joke up here, so a joke must
	 * have been bound before it is played, and a rebind replaces its holder.
	 */
	private HashMap<Chiste, ChisteViewHolder> mapViewHolder = new HashMap<Chiste, ChisteViewHolder>();
	
	/**
	 * Filter state sent with every page request, changed only by filterChistes.
	 */
	private String searchText = "";
	private String searchAutor = "";
	private Orden orden = Orden.Fecha;

    /**
     * Caches the ending audio in a papayanews folder on external storage, named after the URL's
     * last path segment, e.g. ".../audio/fin.mp3" becomes fin.mp3. Both the download and the
     * cached path end in setupEndingPlayer; a failed download leaves the current ending player
     * unchanged.
     */
    private void downloadEnding(String urlAudio){
        String storagePath = Environment.getExternalStorageDirectory() + File.separator + "papayanews" + File.separator;
        new File(storagePath).mkdirs();
        String[] reqParts = urlAudio.split("/");
        String fileName = reqParts[reqParts.length - 1];
        final File file = new File(storagePath, fileName);
        // Only the file name decides reuse, so a file of the same name from another URL is played
        // as is.
        if(!file.exists()) {
            AsyncHttpClient client = new AsyncHttpClient();

            // The false flag makes the handler write over any existing file rather than append to
            // it.
            client.get(urlAudio, new FileAsyncHttpResponseHandler(file, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    setupEndingPlayer(response.getAbsolutePath());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                }
            });
        }else{
            setupEndingPlayer(file.getAbsolutePath());
        }
    }

    /**
     * Releases any previous ending player first, so only one is held; any exception is logged and
     * the new instance may be left unprepared.
     */
    private void setupEndingPlayer(String absolutePath){
        try {
            if(endingPlayer != null){
                endingPlayer.release();
            }
            endingPlayer = new MediaPlayer();
            endingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            endingPlayer.setDataSource(absolutePath);
            endingPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Error setup endingPlayer", e);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chistes, container, false);
		// Makes the hardware volume keys adjust the music stream the players use.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		footer = LoadMoreFooterHolder.newInstance(inflater, container);
		header = ChisteHeaderHolder.newInstance(inflater, container, getActivity(), this);
		mSwipeLayout = (SwipeRefreshLayoutRecycler)view.findViewById(R.id.refresh_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
        mRecyclerView = (RecyclerView)view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mSwipeLayout.setRecyclerView(mRecyclerView);
        
        // Wide screens get two columns; header and footer span the whole row, e.g. with span count
        // 2 the footer takes 2 spans while each joke takes 1.
        if(ScreenUtils.isSW600()){
        	final GridLayoutManager gridManager = new GridLayoutManager(getActivity(),2);
        	gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					boolean isSpanned = mAdapter.isPositionHeader(position) || mAdapter.isPositionFooter(position); 
					return isSpanned  ? gridManager.getSpanCount() : 1;
				}
			});
        	mLayoutManager = gridManager;
        }else{
        	mLayoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(mLayoutManager);        
        mAdapter = new ChistesAdapter(header, footer, new ArrayList<Chiste>(), this);
        mRecyclerView.setAdapter(mAdapter);
        footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore(false);
			}
		});
        // The first page is loaded as a reset into the empty adapter.
        loadMore(true);
        return view;
    }
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh clears the list and requests again, using the cleared adapter's size as
		// offset.
		loadMore(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress loop and both players would otherwise outlive the screen.
		mHandler.removeCallbacks(mRunnable);
		if(audioPlayer != null){
			audioPlayer.release();
		}
		if(endingPlayer != null){
			endingPlayer.release();
		}
	}

	/**
	 * The request offset is mAdapter.getInfoSize(), so paging continues after the items already
	 * held. A reply with rc 0 appends the jokes and sets the footer to LoadMore or NoMore from
	 * hasMore; any other rc, a parse error or a network failure leaves LoadMore so a footer click
	 * retries. Replies that are not dropped as stale stop the swipe spinner.
	 */
	private void loadMore(Boolean reset) {
		if(reset){
			mAdapter.clearItems();
		}else{
			footer.setFooterStatus(FooterStatus.Loading);
		}
		// A reply to a page asked for before a later reset is dropped.
		final int clears = mAdapter.getClearCount();
		NetConnection.getChistes(mAdapter.getInfoSize(), searchText, searchAutor, orden, new TextHttpResponseHandler(){
			@Override
			public void onStart() {
				Log.d("Quintana", "inicio chiste");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Returning before touching the spinner and footer leaves them to the newer
				// request.
				if (clears != mAdapter.getClearCount()) return;
				mSwipeLayout.setRefreshing(false);
				try {
					JSONObject json = new JSONObject(responseString);
					Integer rc = json.getInt("rc");
					// A nonzero rc means the server refused the page; no items are added.
					if(rc == 0){
						JSONArray dataArr = json.getJSONArray("data");
						Boolean more = json.getBoolean("hasMore");
                        JSONObject endingChiste = json.optJSONObject("ending");
                        if(endingChiste != null){
                            // Each successful page may bring an ending; its audio is cached and a
                            // new ending player is prepared in place of the released one.
                            downloadEnding(endingChiste.optString("audio", ""));
                        }
						for(int i = 0 ; i<dataArr.length() ; i++){
							JSONObject jsonObject = dataArr.getJSONObject(i);
							Chiste chiste = new Chiste(jsonObject);
							mAdapter.addItem(chiste);
						}
						if(more){
							footer.setFooterStatus(FooterStatus.LoadMore);
						}else{
							footer.setFooterStatus(FooterStatus.NoMore);
						}
					}else{
						footer.setFooterStatus(FooterStatus.LoadMore);
					}
				} catch (Exception e) {
					Log.e("Quintana", "Exception!",e);
					footer.setFooterStatus(FooterStatus.LoadMore);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (clears != mAdapter.getClearCount()) return;
				mSwipeLayout.setRefreshing(false);
				footer.setFooterStatus(FooterStatus.LoadMore);
				Log.e("Quintana", "",throwable);
				  if (responseString != null) {
					  for(String line : responseString.split("\n")){
		        			Log.e("Quintana", line);
					  }
		        }
			}
        });
	}

	/**
	 * Clicking the same joke with a live player resumes from the paused position. Otherwise the
	 * old player is stopped, the old controls reset to Play, the controls move to the new joke's
	 * holder, the progress loop runs, and a fresh player streams the audio, which onPrepared
	 * starts. After completion the player is null, so the same joke falls through and restarts
	 * from zero.
	 */
	private void playChiste(Chiste chiste) {
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if(_playingChiste == chiste){
			if(audioPlayer != null){
				audioPlayer.start();
				setPlayBtn(PlayBtnStatus.Pause);
				return;
			}
		}else{
			if(audioPlayer != null){
				try{
					audioPlayer.stop();
				}catch (IllegalStateException e){
					
				}
			}
			// Runs before setPlayerControls, so it resets the previous joke's button, not the new
			// one's.
			setPlayBtn(PlayBtnStatus.Play);
		}
		_playingChiste = chiste;
		setPlayerControls();
		mRunnable.run();
		try {
			if(audioPlayer != null){
				audioPlayer.release();
			}
			audioPlayer = new MediaPlayer();
			audioPlayer.setOnCompletionListener(this);
			audioPlayer.setOnSeekCompleteListener(this);
			audioPlayer.setOnPreparedListener(this);
			audioPlayer.setOnErrorListener(this);
			audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			audioPlayer.setDataSource(chiste.getAudio());
			Log.d("Quintana", "Audio: "+chiste.getAudio());
			audioPlayer.prepareAsync();
			// The spinner shows until onPrepared; a click meanwhile calls stopChiste.
			setPlayBtn(PlayBtnStatus.Loading);
		} catch (Exception e) {
			Log.e(TAG, "Error en streaming", e);
		}
	}
	
	/**
	 * Pause keeps the position, so the next playChiste on this joke resumes it.
	 */
	private void stopChiste() {
		audioPlayer.pause();
		setPlayBtn(PlayBtnStatus.Play);
	}

	private void setPlayBtn(PlayBtnStatus status){
		setPlayBtn(_curBtnPlay, _curLoading, status, _playingChiste);
	}
	/**
	 * Each listener captures the given joke, so every button plays its own joke. A null button
	 * makes this a no-op. Play shows the play icon and plays on click; Pause and Loading pause on
	 * click, Loading hiding the icon and showing the spinner.
	 */
	private void setPlayBtn(final ImageButton btn,final ProgressBar loading, PlayBtnStatus status, final Chiste chiste) {
		if(btn != null){
			switch (status) {
			case Play:
				btn.setImageResource(R.drawable.play);
				loading.setVisibility(View.INVISIBLE);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
	        		public void onClick(View view) {
						playChiste(chiste);
	        		}
	        	});
				break;
				
			case Pause:
				btn.setImageResource(R.drawable.pausa);
				loading.setVisibility(View.INVISIBLE);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
	        		public void onClick(View view) {
						stopChiste();
	        		}
	        	});
				break;
				
			case Loading:
				btn.setImageResource(0);
				loading.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
	        		public void onClick(View view) {
						stopChiste();
	        		}
	        	});
				break;

			}
		}
	}
	
	@Override
	public void bindChisteHolder(final Chiste chiste, final ChisteViewHolder holder) {
		mapViewHolder.put(chiste, holder);
		// The playing joke's holder keeps its current button state, so a rebind during playback
		// does not reset it to Play.
		if(chiste != _playingChiste){
			setPlayBtn(holder.getBtnPlay(), holder.getLoading(), PlayBtnStatus.Play, chiste);
		}
	}
	
	/**
	 * The seek bar works in whole seconds: max is the duration in seconds, and a user drag to 42
	 * seeks to 42000 ms.
	 */
	private void setPlayerControls(){
		if(_playingChiste != null){
			ChisteViewHolder holder = mapViewHolder.get(_playingChiste);
			_curSeekBar = holder.getSeekBar();
			_curSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if(fromUser && audioPlayer != null){
						audioPlayer.seekTo(progress*1000);
					}
				}
			});
			_curSeekBar.setMax(_playingChiste.getAudioDurationSecs().intValue());
			_curSeekBar.setProgress(0);
			_curLblTiempo = holder.getLblTiempo();
			_curLoading = holder.getLoading();
			_curBtnPlay = holder.getBtnPlay();
		}
	}
	
	private final Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		
		public void run() {
			if(audioPlayer != null && _playingChiste != null && _curSeekBar != null){
				// Milliseconds become seconds, e.g. 83500 ms gives 83.5; bar and label use the
				// whole part 83, the label showing progress over duration.
				_playingChiste.setAudioProgress(audioPlayer.getCurrentPosition()/1000.0);
				_curSeekBar.setMax(_playingChiste.getAudioDurationSecs().intValue());
				_curSeekBar.setProgress(_playingChiste.getAudioProgress().intValue());
				_curLblTiempo.setText(Utils.stringTimeFrom(_playingChiste.getAudioProgress().intValue()) + "/" + Utils.stringTimeFrom(_playingChiste.getAudioDurationSecs().intValue()));
			}
			// Reposts every time, so the loop runs while paused or with no player until onDestroy
			// removes it.
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Counts the play, resets the button and releases and clears the player so the next click
		// builds a new one from the start; then the ending clip, if one was set up, plays from its
		// beginning.
		visitaChiste(_playingChiste);
		setPlayBtn(PlayBtnStatus.Play);
		mediaPlayer.release();
		audioPlayer = null;
        if(endingPlayer != null){
            endingPlayer.seekTo(0);
            endingPlayer.start();
        }
	}
	

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playback starts as soon as the stream is ready, and the button switches to Pause.
		mediaPlayer.start();
		setPlayBtn(PlayBtnStatus.Pause);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.d("Quintana", "what: "+what +" extra:"+extra);
		// Returning false makes MediaPlayer call onCompletion after an error, so a failed stream
		// is also counted as a play and followed by the ending.
		return false;
	}

	@Override
	public void filterChistes(String text, String autor, Orden orden) {
		searchText = text;
		searchAutor = autor;
		this.orden = orden;
		footer.setFooterStatus(FooterStatus.Loading);
		loadMore(true);
	}

	@Override
	public void shareFb(Chiste chiste) {
		// Share text comes from string resources plus the joke's short URL; the fragment is passed
		// along to SocialUtils.
		SocialUtils.shareFb(PapayaApp.getContext().getString(R.string.fb_share_chiste), chiste.getShortUrl(), this);
	}

	@Override
	public void shareTw(Chiste chiste) {
		SocialUtils.shareTw(PapayaApp.getContext().getString(R.string.tw_share_chiste), chiste.getShortUrl(), this);
	}
	
	/**
	 * Sube la información de que se ha escuchado un chiste
	 */
	private void visitaChiste(final Chiste chiste){

		if(chiste != null){
			// The local play count and visible rows update before the server answers, so the new
			// count shows even if the upload fails. The cast holds for both layouts, since
			// GridLayoutManager extends LinearLayoutManager; first 3 and last 7 visible refreshes
			// 5 rows.
			chiste.aumentaReprods();
			final LinearLayoutManager layout = (LinearLayoutManager) mLayoutManager;
		    final int start = layout.findFirstVisibleItemPosition();
			final int end = layout.findLastVisibleItemPosition();
		    mAdapter.notifyItemRangeChanged(start, end - start + 1);
			NetConnection.visitaChiste(PapayaApp.getUsuario(), chiste, new TextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject json = new JSONObject(responseString);
						// The reply is only parsed; its rc value is not acted on.
						json.getInt("rc");
					} catch (Exception e) {
						Log.e("Quintana", "Exception!",e);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.e("Quintana", "",throwable);
					  if (responseString != null) {
						  for(String line : responseString.split("\n")){
			        			Log.e("Quintana", line);
						  }
			        }
				}
	        });
		}
	}

	/**
	 * Sube la información de que se le ha dado like a un chiste
	 */
	@Override
	public void likeChiste(final Chiste chiste) {
		
		if(chiste != null){
			// Without a user a login prompt appears, and after login the same joke goes through
			// this method again. An already liked joke only shows a message. Otherwise the like is
			// sent, and the local count and flag change only on rc 0; rc -2 asks to log in again
			// and other codes show the server's msg or a default text.
			if(!PapayaApp.hasUsuario()){
				final ChistesFragment fragment = this;
				Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
					@Override
					public void loginCompleted() {
						fragment.likeChiste(chiste);
					}
				});
			}else if(chiste.isLiked()){
				Utils.showErrorMessage("Like", "Ya habias dado like a este chiste");
			}else{
				NetConnection.likeChiste(PapayaApp.getUsuario(), chiste, new TextHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							Integer rc = json.getInt("rc");
							if(rc == 0){
				            	chiste.aumentaLikes();
				            	chiste.setLiked(true);
				            	LinearLayoutManager layout = (LinearLayoutManager) mLayoutManager;	
				            	int start = layout.findFirstVisibleItemPosition();
								int end = layout.findLastVisibleItemPosition();
							    mAdapter.notifyItemRangeChanged(start, end - start + 1);
							}else if(rc == -2){
								Utils.showErrorMessage("Usuario invalido", "Inicia sesión nuevamente");
							}else{
								Utils.showErrorMessage("Error", json.optString("msg", "Intenta mas tarde"));
							}
						} catch (Exception e) {
							Log.e("Quintana", "Exception!",e);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.showErrorMessage("Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");
						Log.e("Quintana", "",throwable);
						  if (responseString != null) {
							  for(String line : responseString.split("\n")){
				        			Log.e("Quintana", line);
							  }
				        }
					}
		        });
			}
		}
	}
}
