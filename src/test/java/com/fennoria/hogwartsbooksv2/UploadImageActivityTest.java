/*
 * Tests publishing from UploadImageActivity, which is reached as Luna by selecting the add tab in
 * MainActivity. A gallery pick is simulated by answering the started ACTION_GET_CONTENT request
 * with a file Uri. Success is checked through the toast, the activity finishing, and the
 * Publicaciones map read back, including the stored image bytes. Two failures leave the post count
 * at its seeded 3: publishing without an image, and picking a file that does not exist.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class UploadImageActivityTest extends TestSupport {

    /**
     * Bytes written to a cache file so the upload has real content to copy. The stored copy must
     * match them byte for byte.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * Selecting the add tab starts UploadImageActivity. The started intent is captured and passed
     * to the built activity so any extras go through.
     */
    private UploadImageActivity openFromAddTab() {
        signIn("luna@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iconAdd);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadImageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UploadImageActivity.class, next).setup().get();
    }

    private void pick(UploadImageActivity upload, File image) {
        upload.findViewById(R.id.imgPublicacion).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // receiveResult delivers the result to the activity as if the gallery had returned it. The
        // file need not exist, which the failure test relies on.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> posts() {
        return (Map<String, Object>) read("Publicaciones");
    }

    @Test
    public void publishUploadsTheImageAndWritesThePost() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        Files.write(image.toPath(), PNG);
        UploadImageActivity upload = openFromAddTab();
        pick(upload, image);
        ((EditText) upload.findViewById(R.id.descriptionEt)).setText("  Mi nueva lectura  ");
        upload.findViewById(R.id.btnPublicar).performClick();
        idle();

        assertEquals("Publicación subida correctamente...", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        Map<String, Object> posts = posts();
        assertEquals(4, posts.size());
        // The seeded keys start with "pub", so the single key that does not is the new post's
        // generated key. Both publicacionKey and fechaPublicacion are expected to equal it.
        String key = posts.keySet().stream().filter(k -> !k.startsWith("pub")).findFirst().get();
        Map<String, Object> post = (Map<String, Object>) posts.get(key);
        assertEquals("Mi nueva lectura", post.get("description"));
        assertEquals("uidFree", post.get("userId"));
        assertEquals("permitido", post.get("messageAdmited"));
        assertEquals(key, post.get("publicacionKey"));
        assertEquals(key, post.get("fechaPublicacion"));
        // picture holds a Uri string for a local file named image_ followed by the key.
        File stored = new File(Uri.parse((String) post.get("picture")).getPath());
        assertEquals("image_" + key, stored.getName());
        assertArrayEquals(PNG, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void nothingIsPublishedWithoutAnImageOrWhenTheUploadFails() {
        UploadImageActivity upload = openFromAddTab();
        upload.findViewById(R.id.btnPublicar).performClick();
        idle();
        assertEquals("Selecciona una imagen", ShadowToast.getTextOfLatestToast());

        // borrada.png is never written, so the upload fails. The toast must name the file, no post
        // is added and the activity stays open.
        pick(upload, new File(RuntimeEnvironment.getApplication().getCacheDir(), "borrada.png"));
        upload.findViewById(R.id.btnPublicar).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("borrada.png"));
        assertEquals(3, posts().size());
        assertTrue(!upload.isFinishing());
    }
}
