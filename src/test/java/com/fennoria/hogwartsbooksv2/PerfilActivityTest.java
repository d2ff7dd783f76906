/*
 * Tests the profile settings screen that the profile tab's edit button opens. It covers the
 * description, which is stored under typingTo and capped at 150 characters, and sending Galeones
 * to a username. It also covers buying a house for 50 Galeones, the progress toward the next
 * follower band, photo and cover uploads, WhatsApp contact and verification links, and the
 * benefits, game and log out cards. The helpers sign in and open the screen, write a database
 * path, click a card and return its dialog, pick a list item, and fill the description, send and
 * house dialogs. Each test then states only its inputs and the toasts and stored values it
 * expects.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PerfilActivityTest extends TestSupport {

    private static PerfilActivity open(String email) {
        signIn(email);
        PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * idle runs after the write so that the next step sees it, whether the screen is already open
     * or opens later.
     */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /**
     * The newest dialog is cast to AlertDialog, so this helper is only used for cards whose dialog
     * is one.
     */
    private static AlertDialog click(Activity activity, int card) {
        activity.findViewById(card).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Activity activity, int card, int item) {
        // The item index is passed as both position and id, with no view, to pick an entry of the
        // card's list dialog.
        click(activity, card).getListView().performItemClick(null, item, item);
        idle();
    }

    /**
     * The TextInputLayout is returned so callers can read any validation error set after the
     * positive button.
     */
    private static TextInputLayout describe(PerfilActivity activity, String text) {
        AlertDialog dialog = click(activity, R.id.cardViewEditDescriptionProfile);
        TextInputLayout layout = dialog.findViewById(R.id.edt_update_description);
        layout.getEditText().setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return layout;
    }

    @Test
    public void editButtonOpensSettingsWhereTheDescriptionIsStored() {
        signIn("luna@example.com");
        // The settings screen is opened from the intent that the profile tab's edit button starts,
        // not built directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iconProfile);
        idle();
        main.findViewById(R.id.editProfile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), next.getComponent().getClassName());

        PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class, next).setup().get();
        idle();
        assertEquals("@lunaprado", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
        describe(activity, "Leo de todo.");
        assertEquals("Descripción Actualizada", ShadowToast.getTextOfLatestToast());
        assertEquals("Leo de todo.", read("Lectores/uidFree/typingTo"));
    }

    @Test
    public void descriptionOver150CharactersIsRefused() {
        PerfilActivity activity = open("luna@example.com");
        // 151 'a' characters is one over the cap, so the layout shows an error and the fixture
        // description stays. Dropping one character gives exactly 150, which is stored.
        String text = new String(new char[151]).replace('\0', 'a');
        assertEquals("Excedió el máximo de caracteres", describe(activity, text).getError().toString());
        assertEquals("Lectora de fantasía y misterio.", read("Lectores/uidFree/typingTo"));
        describe(activity, text.substring(1));
        assertEquals(text.substring(1), read("Lectores/uidFree/typingTo"));
    }

    private static void send(PerfilActivity activity, String username, String amount) {
        // The username is searched before the amount is typed and sent, following the order of the
        // dialog's controls.
        AlertDialog dialog = click(activity, R.id.cardViewSolarisProfile);
        ((EditText) dialog.findViewById(R.id.EtSearchUser)).setText(username);
        dialog.findViewById(R.id.imgBtnSearch).performClick();
        idle();
        ((EditText) dialog.findViewById(R.id.Et_solaris)).setText(amount);
        dialog.findViewById(R.id.btnEnviarSolaris).performClick();
        idle();
    }

    @Test
    public void sendingGaleonesNeedsAKnownUsernameAndEnoughBalance() {
        PerfilActivity activity = open("luna@example.com");
        // The checks run in order. An unknown name is refused first. Then 101 against a balance of
        // 100 is refused. Finally all 100 moves, taking the receiver from 300 to 400 and the
        // sender to 0.
        send(activity, "nadie", "10");
        assertEquals("Este nombre de usuario no existe.", ShadowToast.getTextOfLatestToast());
        send(activity, "marcorivas", "101");
        assertEquals("Tus galeones son insuficientes", ShadowToast.getTextOfLatestToast());
        assertEquals(300L, read("Lectores/uidPro/money"));
        send(activity, "marcorivas", "100");
        assertEquals("Enviaste 100 Galeones con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(400L, read("Lectores/uidPro/money"));
        assertEquals(0L, read("Lectores/uidFree/money"));
    }

    private static void chooseHouse(PerfilActivity activity, int radio) {
        AlertDialog dialog = click(activity, R.id.cardViewEditRazaProfile);
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.findViewById(R.id.btnAceptarRaza).performClick();
        idle();
    }

    @Test
    public void houseCostsFiftyGaleones() {
        set("Lectores/uidFree/money", 49);
        PerfilActivity activity = open("luna@example.com");
        chooseHouse(activity, R.id.rbSlytherin);
        assertEquals("Tus Galeones son insuficientes...", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravenclaw", read("Lectores/uidFree/nivel"));
        set("Lectores/uidFree/money", 50);
        chooseHouse(activity, R.id.rbSlytherin);
        assertEquals("Tu casa fue actualizada", ShadowToast.getTextOfLatestToast());
        assertEquals("Slytherin", read("Lectores/uidFree/nivel"));
        assertEquals(0L, read("Lectores/uidFree/money"));
    }

    @Test
    public void levelProgressFollowsTheFollowerBands() {
        PerfilActivity activity = open("luna@example.com");
        // Each row holds a follower count, the number still needed to reach the next band, and the
        // next band's text. For example, at 6 followers the next band starts at 26, so 26 - 6 = 20
        // remain. At 501 nothing remains and the top level is reported.
        Object[][] bands = {{5, "1", "Serás Cuidador de Dragones"}, {6, "20", "Serás Auror(a)"},
                {25, "1", "Serás Auror(a)"}, {26, "75", "Serás Mortífago"},
                {100, "1", "Serás Mortífago"}, {101, "400", "Serás Señor de la Muerte"},
                {500, "1", "Serás Señor de la Muerte"}, {501, "0", "Máximo nivel alcanzado"}};
        for (Object[] band : bands) {
            int count = (Integer) band[0];
            setFollowers("uidFree", count);
            assertEquals(String.valueOf(count), ((TextView) activity.findViewById(R.id.numFollowersProgress)).getText().toString());
            assertEquals(band[1], ((TextView) activity.findViewById(R.id.numFollowersProgressDiscount)).getText().toString());
            assertEquals(band[2], ((TextView) activity.findViewById(R.id.seras)).getText().toString());
            // The progress bar's value equals the raw follower count at every edge.
            assertEquals(count, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        }
    }

    private static void pick(PerfilActivity activity, int card) {
        // Item 0 of the card's list starts a GET_CONTENT picker. The test answers it with a file
        // URI of a drawable from the source tree.
        choose(activity, card, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/perfil.png"))));
        idle();
    }

    @Test
    public void photoAndCoverAreUploadedAndTheCoverRemoved() {
        PerfilActivity activity = open("marco@example.com");
        // Read permission is granted first so the picker starts without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(activity, R.id.cardViewEditPhotoProfile);
        assertEquals("Imagen actualizada correctamente...", ShadowToast.getTextOfLatestToast());
        String image = (String) read("Lectores/uidPro/image");
        assertTrue(image, image.endsWith("Estudiantes_Profile_Imgs/image_uidPro"));
        // The stored image value parses to a file path whose file is non-empty, so data was copied
        // for the upload.
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);
        pick(activity, R.id.cardViewEditPortadaProfile);
        assertEquals("Portada actualizada correctamente...", ShadowToast.getTextOfLatestToast());
        assertTrue(((String) read("Lectores/uidPro/imagePortada")).endsWith("Estudiantes_Portada_Imgs/image_uidPro"));
        // Item 1 of the cover list removes the cover and clears the stored cover value.
        choose(activity, R.id.cardViewEditPortadaProfile, 1);
        assertEquals("Tu portada fue eliminada.", ShadowToast.getTextOfLatestToast());
        assertEquals("", read("Lectores/uidPro/imagePortada"));
    }

    @Test
    public void contactAndVerificationGoThroughWhatsAppWhenInstalled() {
        PerfilActivity activity = open("luna@example.com");
        // With no WhatsApp package installed, both the contact card and the verification button
        // refuse with a toast and start nothing.
        activity.findViewById(R.id.cardViewEditContactProfile).performClick();
        assertEquals("Whatsapp no está instalado", ShadowToast.getTextOfLatestToast());
        AlertDialog verification = click(activity, R.id.cardViewVerificacionProfile);
        // The verification dialog gives 100 followers as the minimum.
        assertEquals("* 100 Seguidores a más.",
                ((TextView) verification.findViewById(R.id.lbminseguidores)).getText().toString());
        // Toasts are reset so that the second refusal toast is known to come from the verification
        // button.
        ShadowToast.reset();
        verification.findViewById(R.id.btnSendVerification).performClick();
        assertEquals("Whatsapp no está instalado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a package named com.whatsapp is installed, the same button starts an intent whose
        // data link carries the reader's name, level and uid.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        verification.findViewById(R.id.btnSendVerification).performClick();
        String text = shadowOf(activity).getNextStartedActivity().getData().toString();
        assertTrue(text, text.startsWith("http://api.whatsapp.com/send?phone=+15550100000&text=Hola, soy *Luna Prado*"));
        assertTrue(text, text.endsWith("Mi nivel es: *Muggle*\nMi código es: uidFree"));
        verification.dismiss();
        // With the verification dialog dismissed, the contact card also starts a link, this one
        // ending with the conversation prompt.
        activity.findViewById(R.id.cardViewEditContactProfile).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("me gustaría conversar con usted sobre:"));
    }

    @Test
    public void benefitsAndGameOpenTheirScreensAndLogOutSignsOut() {
        PerfilActivity activity = open("luna@example.com");
        activity.findViewById(R.id.cardViewBeneficios).performClick();
        assertEquals(BeneficiosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cardViewGame).performClick();
        assertEquals(GameContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Item 0 of the logout list signs out, starts the login screen and finishes the activity.
        // Afterward the phone field reads "1".
        choose(activity, R.id.cardViewLogoutProfile, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("1", read("Lectores/uidFree/phone"));
    }

    @Test
    public void emptyAmountIsRefusedAndSendingToOneselfKeepsTheBalance() {
        PerfilActivity activity = open("luna@example.com");
        // An empty amount gets the same insufficient-balance toast as an amount that is too large.
        send(activity, "marcorivas", "");
        assertEquals("Tus galeones son insuficientes", ShadowToast.getTextOfLatestToast());
        // Sending 10 to one's own username reports success while the balance stays at 100.
        send(activity, "lunaprado", "10");
        assertEquals("Enviaste 10 Galeones con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(100L, read("Lectores/uidFree/money"));
    }

    @Test
    public void houseAndLogOutWorkWithoutMoneyOrCounterFields() {
        set("Lectores/uidFree/money", null);
        set("Lectores/uidFree/phone", null);
        PerfilActivity activity = open("luna@example.com");
        chooseHouse(activity, R.id.rbSlytherin);
        assertEquals("Tus Galeones son insuficientes...", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.cardViewLogoutProfile, 0);
        assertEquals("1", read("Lectores/uidFree/phone"));
    }

    @Test
    public void refusedPermissionIsAskedAgainAndAFailedDownloadUrlEndsTheUpload() {
        PerfilActivity activity = open("marco@example.com");
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // With the rationale flag set and no grant, choosing the photo item requests read-storage
        // permission instead of opening the picker.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        choose(activity, R.id.cardViewEditPhotoProfile, 0);
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(permission);
        choose(activity, R.id.cardViewEditPhotoProfile, 0);
        // Once the permission is granted, the picker's result is delivered before idle, so the
        // upload has not finished when the stored copy is deleted below.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/perfil.png"))));
        // The stored copy goes before its download URL is asked for.
        new File(FirebaseStorage.getInstance().getReference().child("Estudiantes_Profile_Imgs/image_uidPro")
                .getDownloadUrl().getResult().getPath()).delete();
        idle();
        // The failed URL lookup shows the error toast, and the image field keeps its fixture
        // value.
        assertEquals("Ocurrió un error", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/img/marco.jpg", read("Lectores/uidPro/image"));
    }
}
