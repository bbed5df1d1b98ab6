/*
 * Builds a chiste, a meme and an interview comment from JSON shaped like the backend's replies,
 * sends each through an Android Parcel with roundTrip, and checks the copy field by field,
 * including the nested author, tema and entrevista. roundTrip writes the item, rewinds, reads it
 * back with the type's CREATOR and checks that reading used up exactly the bytes written. The
 * second test checks what the JSON constructors give when a key is absent. Robolectric supplies a
 * working Parcel on the JVM.
 */
package com.priberia.lapapaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.dto.ComentarioEntrevista;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.dto.Meme;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the screens hand each other in intents crosses a Parcel whole, and what a reply leaves
 * out falls back.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Author JSON nested as "autor" in every item below, so each round trip must also carry the
     * author, read back through getAutor on the copies.
     */
    private static final String AUTOR = "{\"id\": 2, \"nombre\": \"Beto Ruiz\", \"foto_fb\": \"http://x/u.png\"}";

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would begin reading at the end of what
        // was just written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Position equal to size means the reader consumed every byte the writer wrote, no more
        // and no fewer, so a writer and a reader that disagree on how many values they hold fail
        // here even when the getters checked later agree.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    @Test
    public void chistesMemesAndCommentsKeepEveryFieldAcrossAParcel() throws Exception {
        Chiste chiste = new Chiste(new JSONObject("{\"id\": 7, \"autor\": " + AUTOR + ", \"audio\": \"http://x/a/c.m4a\","
                + " \"audioDurationSecs\": 9.5, \"titulo\": \"El loro\", \"fechaUpload\": \"2015-03-07\", \"fechaEnVivo\": \"2015-03-07\","
                + " \"reprods\": 1, \"likes\": 4, \"tags\": \"loro\", \"short_url\": \"http://x/s/7\", \"user_liked\": true}"));
        Chiste chisteCopy = roundTrip(chiste, Chiste.CREATOR);
        // Whole-object equality comes first; the lines after it check fields one by one, including
        // the double duration compared with zero tolerance and the liked flag taken from
        // user_liked.
        assertEquals(chiste, chisteCopy);
        assertEquals("Beto Ruiz", chisteCopy.getAutor().getNombreCompleto());
        assertEquals(9.5, chisteCopy.getAudioDurationSecs(), 0);
        // Compared with the original's formatted date rather than a literal, so the check holds
        // whatever format getFechaUploadStr produces.
        assertEquals(chiste.getFechaUploadStr(), chisteCopy.getFechaUploadStr());
        assertEquals(Integer.valueOf(4), chisteCopy.getLikes());
        assertEquals("http://x/s/7", chisteCopy.getShortUrl());
        assertTrue(chisteCopy.isLiked());

        Meme meme = new Meme(new JSONObject("{\"id\": 5, \"autor\": " + AUTOR + ", \"tema\": {\"id\": 1, \"tema\": \"Lunes\","
                + " \"imagen\": \"http://x/t.png\"}, \"titulo\": \"Gato\", \"imagen\": \"http://x/m.png\", \"fechaUpload\": \"2015-03-05\","
                + " \"short_url\": \"http://x/s/5\"}"));
        Meme memeCopy = roundTrip(meme, Meme.CREATOR);
        assertEquals("Gato", memeCopy.getTitulo());
        // The reply carries no imagen_thumb, so the thumbnail falls back to the full image
        // address, as the second test also checks for Entrevista.
        assertEquals("http://x/m.png", memeCopy.getImagenThumb());
        assertEquals("Lunes", memeCopy.getTema().getTema());
        assertEquals("http://x/u.png", memeCopy.getAutor().getFotoFb());
        assertEquals("http://x/s/5", memeCopy.getShortUrl());

        // The nested entrevista holds only id, titulo, video and likes, which is enough for the
        // getters checked on the copy.
        ComentarioEntrevista comentario = new ComentarioEntrevista(new JSONObject("{\"id\": 3, \"autor\": " + AUTOR + ","
                + " \"entrevista\": {\"id\": 6, \"titulo\": \"El comediante\", \"video\": \"http://x/v.mp4\", \"likes\": 3},"
                + " \"comentario\": \"Jaja\", \"fecha\": \"2015-02-13\"}"));
        ComentarioEntrevista comentarioCopy = roundTrip(comentario, ComentarioEntrevista.CREATOR);
        assertEquals("Jaja", comentarioCopy.getComentario());
        assertEquals(comentario.getFecha(), comentarioCopy.getFecha());
        assertEquals("http://x/v.mp4", comentarioCopy.getEntrevista().getVideo());
        assertEquals(Integer.valueOf(3), comentarioCopy.getEntrevista().getLikes());
        assertEquals("Beto Ruiz", comentarioCopy.getAutor().getNombreCompleto());
    }

    @Test
    public void aReplyWithoutThumbnailOrDateFallsBackToTheImageAndAnEmptyDate() throws Exception {
        assertEquals("http://x/e.png", new Entrevista(new JSONObject("{\"id\": 6, \"imagen\": \"http://x/e.png\"}")).getImagenThumb());
        assertEquals("", new Meme(new JSONObject("{\"id\": 5}")).getFechaUploadStr());
    }
}
