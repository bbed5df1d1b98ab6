/*
 * Lets the user build a meme. The background comes either from the theme image loaded by
 * ImageLoader or from a camera or gallery pick in onActivityResult, and captions are typed over
 * it. Both image sources end in setMemeBg, which stores bgMeme, reveals the captions and fits them
 * to the drawn picture once layout is done. guardarMeme and enviarMeme each call generateMeme
 * first; it cuts the rendered container down to the picture's area and leaves the result in
 * imgMeme, which they then store in the gallery or upload. Uploading needs a logged-in user, and
 * without one the login prompt re-runs the upload when it completes.
 */
package com.priberia.lapapaya.gui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.TextHttpResponseHandlerMessage;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.ImageUtils;
import com.priberia.lapapaya.utilities.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddMemeFragment extends Fragment {
	private EditText txtTitulo;
	private EditText topText;
	private EditText bottomText;
	private ImageView watermarkImg;
	private Button btnSeleccionaImg;
	private ImageView imgBgMeme;
	/**
	 * Background currently shown. It is null until setMemeBg runs, and generateMeme refuses to
	 * render without it.
	 */
	private Bitmap bgMeme;
	/**
	 * Composite written by generateMeme and read straight after it by guardarMeme and enviarMeme.
	 * It stays null until a background exists.
	 */
	private Bitmap imgMeme;
	private View memeContainer;
	/**
	 * Theme passed in the arguments. It may be null, in which case the user must pick a picture,
	 * and it is sent unchanged with the upload.
	 */
	private TemaMeme mTemaMeme;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_meme, container,
				false);
		imgBgMeme = (ImageView) view.findViewById(R.id.imgBgMeme);
		watermarkImg = (ImageView) view.findViewById(R.id.watermarkImg);
		txtTitulo = (EditText) view.findViewById(R.id.txtTitulo);
		topText = (EditText) view.findViewById(R.id.topText);
		bottomText = (EditText) view.findViewById(R.id.bottomText);
		btnSeleccionaImg = (Button) view.findViewById(R.id.btnSeleccionaImg);
		memeContainer = view.findViewById(R.id.memeContainer);
		Button btnGuardar = (Button) view.findViewById(R.id.btnGuardar);
		Button btnEnviar = (Button) view.findViewById(R.id.btnEnviar);
		
		// getArguments() must return a Bundle, so the fragment has to be created with one, even if
		// it lacks the "temameme" entry.
		this.mTemaMeme = getArguments().getParcelable("temameme");
		final AddMemeFragment fragment = this;

		btnSeleccionaImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleccionarImg();
			}
		});
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarMeme();
			}
		});
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarMeme();
			}
		});
		// Until a background exists, the captions and watermark are hidden and only the
		// select-image button shows.
		hideSelectPhoto(false);
		if(this.mTemaMeme!=null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(0)
			.showImageForEmptyUri(0)
			.showImageOnFail(0).build();
			ImageLoader.getInstance().displayImage(this.mTemaMeme.getImagen(), imgBgMeme, options, new SimpleImageLoadingListener(){
				// Dialog owned by this listener. It is shown when loading starts and dismissed on
				// failure or completion, and the null checks cover a callback arriving without a
				// start.
				private ProgressDialog dialog;
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					dialog = new ProgressDialog(getActivity());
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.setMessage("Cargando...");
					dialog.show();
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (dialog != null)
						dialog.dismiss();
				}
							
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (dialog != null)
						dialog.dismiss();
					// Only a successful load sets the background. After a failure the select-image
					// button stays visible so the user can pick one instead.
					fragment.setMemeBg(loadedImage);
				}
			});
		}
		return view;
	}

	private void generateMeme() {
		if (bgMeme == null) {
			Utils.createAlert(getActivity(), "Espera",
					"Debes elegir una imagen antes!");
		} else {			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(topText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(bottomText.getWindowToken(), 0);
			topText.clearFocus();
			bottomText.clearFocus();
			// Empty captions are hidden during capture so they leave no mark in the image, and
			// they are made visible again once the bitmap is cut.
			topText.setVisibility(topText.getText().length() == 0 ? View.GONE
					: View.VISIBLE);
			bottomText.setVisibility(bottomText.getText().length() == 0 ? View.GONE
					: View.VISIBLE);

			// ret holds x, y, width and height of the picture as drawn inside imgBgMeme, and they
			// crop the container's cache. A 720x540 picture drawn 120 px down yields a 720x540 cut
			// starting at y=120.
			int[] ret = ImageUtils.getBitmapPositionInsideImageView(imgBgMeme);
			memeContainer.setDrawingCacheEnabled(true);
			imgMeme = Bitmap.createBitmap(memeContainer.getDrawingCache(),
					ret[0], ret[1], ret[2], ret[3]);
			topText.setVisibility(View.VISIBLE);
			bottomText.setVisibility(View.VISIBLE);
		}
	}

	private void seleccionarImg() {
		ImageUtils.openImageIntent(this);
	}

	private void guardarMeme() {
		// While no background is set, generateMeme only shows an alert and imgMeme is still null,
		// so nothing is saved.
		generateMeme();
		if (imgMeme != null) {
			String guardado = MediaStore.Images.Media.insertImage(
			       getActivity().getContentResolver(), imgMeme, txtTitulo.getText()
			                .toString(), "Generado con La Papaya");
			// insertImage answers null when the gallery refused the picture.
			Utils.createAlert(getActivity(), guardado != null ? "Guardado correctamente!" : "No se pudo guardar el meme");
		}
	}

	private void enviarMeme() {
		// With no user, a login prompt is shown, and its callback calls enviarMeme again so the
		// upload proceeds once a user exists.
		if(!PapayaApp.hasUsuario()){
			final AddMemeFragment  fragment = this;
			Utils.showAlertFbLogin(getActivity(), new FBLoginCompleted() {
				@Override
				public void loginCompleted() {
					fragment.enviarMeme();
				}
			});
		}else{
			generateMeme();
			if (imgMeme != null) {
				// The description is sent as an empty string, and the title comes from txtTitulo.
				NetConnection.addMeme(PapayaApp.getUsuario(), txtTitulo.getText().toString(), "", mTemaMeme, imgMeme, new TextHttpResponseHandlerMessage() {
							@Override
							public void onStart() {
								showMessage(getActivity(),"Enviando...");
							}
		
							@Override
							public void onSuccess(int statusCode, Header[] headers,String responseString) {
								hideMessage();
								JSONObject obj;
								try {
									obj = new JSONObject(responseString);
									// Server codes: 0 means accepted and awaiting approval, -2
									// means the user is invalid, anything else is an error. A body
									// that is not JSON, or lacks "rc", is only logged and the user
									// sees no message.
									Integer rc = obj.getInt("rc");
									if (rc==0)
										Toast.makeText(getActivity(), "Recibimos tu meme\nEn cuanto sea aprobado podras verlo!", Toast.LENGTH_LONG).show();
									else if(rc==-2)
										Toast.makeText(getActivity(), "Usuario invalido\nInicia sesi\u00f3n nuevamente", Toast.LENGTH_LONG).show();						
									else
										Toast.makeText(getActivity(), "Error!\nOcurrio un error mientras guardabamos tu meme, intenta mas tarde", Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									Log.e("MemeDebug", "Exception!", e);
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
								hideMessage();
								Utils.createAlert(getActivity(), "Error de servidor","El servidor esta presentando problemas, intenta mas tarde");
								Log.e("MemeDebug", "", throwable);
								// The error body is logged one line per entry so long responses
								// stay readable in the log.
								if (responseString != null) {
									for (String line : responseString.split("\n")) {
										Log.e("MemeDebug", line);
									}
								}
							}
				});
			}
		}
	}

	/**
	 * Both captions take the drawn picture's width. The top one is pushed down by the picture's
	 * top offset and the bottom one is lifted by that same offset. A 720 px high picture centred
	 * in a 1080 px view gives 180 px margins on each. Both captions must sit in a RelativeLayout
	 * or the casts throw.
	 */
	private void resizeMemeView() {
		int[] ret = ImageUtils.getBitmapPositionInsideImageView(imgBgMeme);
		RelativeLayout.LayoutParams lpTop = (RelativeLayout.LayoutParams) topText.getLayoutParams();
		RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) bottomText.getLayoutParams();
		lpTop.setMargins(0, ret[1], 0, 0);
		lpBottom.setMargins(0, 0, 0, ret[1]);
		lpTop.width = ret[2];
		lpBottom.width = ret[2];
		memeContainer.requestLayout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				// Only results under request code 9815 are handled, and other codes and cancelled
				// results are ignored.
				if (requestCode == 9815) {
					
					// A result with no picture URI counts as a camera capture, the camera having
					// written to the file it was handed, and so does an ACTION_IMAGE_CAPTURE
					// action. A result with a URI but no action is treated as a gallery pick.
					final boolean isCamera;
					if (data == null || data.getData() == null) {
						isCamera = true;
					} else {
						final String action = data.getAction();
						if (action == null)
							isCamera = false;
						else
							isCamera = action
									.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
					Uri selectedImageUri;
					if (isCamera) {
						// A camera shot is read from the temporary file that ImageUtils supplies.
						selectedImageUri = ImageUtils.getTmpCameraImage();
					} else {
						if (data == null)
							selectedImageUri = null;
						else
							selectedImageUri = data.getData();
					}
					Bitmap bgMeme = null;
					// There are three ways to decode. An existing file path is decoded scaled, a
					// content URI is streamed, and any other URI is first resolved to a file path
					// through getRealPathFromURI.
					File file = new File(selectedImageUri.getPath());
					if (file.exists())
						bgMeme = ImageUtils.decodeScaledBitmapFromPath(selectedImageUri.getPath(), 1600, 1600, 1600);
					else if (selectedImageUri.getScheme().equals("content")) {
						try {
							InputStream input = getActivity().getContentResolver().openInputStream(selectedImageUri);
							Bitmap b = BitmapFactory.decodeStream(input);
							input.close();
							int reqWidth=1600;
							int reqHeight=1600;
							Matrix m = new Matrix();
							// CENTER keeps the aspect ratio and fits the picture inside 1600x1600,
							// enlarging small ones too. A 4000x3000 image scales by 0.4 to
							// 1600x1200, and an 800x600 one scales by 2 to the same size.
							m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
							bgMeme = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);							
						} catch (IOException e) {
							Log.e("MemeDebug", "error al sacar el archivo");
						}
					} else 
						bgMeme = ImageUtils.decodeScaledBitmapFromPath(ImageUtils.getRealPathFromURI(selectedImageUri),1600, 1600, 1600);
					if(bgMeme!=null){
						this.setMemeBg(bgMeme);
					}else
						Utils.showErrorMessage("Imagen inv\u00e1lida", "Error");
				}
			}		
	}
	
	/**
	 * Passing true shows the captions and watermark and hides the select button, and false does
	 * the reverse.
	 */
	private void hideSelectPhoto(boolean isImgSelected){
		topText.setVisibility(isImgSelected ? View.VISIBLE : View.GONE);
		bottomText.setVisibility(isImgSelected ? View.VISIBLE : View.GONE);
		watermarkImg.setVisibility(isImgSelected ? View.VISIBLE : View.GONE);
		btnSeleccionaImg.setVisibility(isImgSelected ? View.GONE : View.VISIBLE);		
	}
	
	private void setMemeBg(Bitmap image){
		bgMeme = image;
		imgBgMeme.setImageBitmap(bgMeme);
		// The captions are sized from where this bitmap is drawn, which is known only once
		// imgBgMeme has been laid out, so the sizing waits for that.
		imgBgMeme.post(new Runnable() {
			@Override
			public void run() {
				resizeMemeView();
			}
		});
		hideSelectPhoto(true);
	}
}
