/*
 * Robolectric tests for the stage pages inside zvCircuitScroll. page looks up a view on the page
 * at index numero of m_hsv's first child, and clic taps it and returns the activity it started.
 * pageEtape places the user with Parcours.position, then checks images, the distance text, the "go
 * there" targets, the video button, the gallery extras, the closing page, and the effect of giving
 * an unlocated stage coordinates in the database. videoSansBoussole checks when the video button
 * skips the compass.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevel.map.zvMap;
import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.selbetro.gallery.GalleryPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class zvEtapeViewTest {

	private static View page(zvCircuitScroll ecran, int numero, int id) {
		return ((ViewGroup) ecran.m_hsv.getChildAt(0)).getChildAt(numero).findViewById(id);
	}

	private static Intent clic(zvCircuitScroll ecran, int numero, int id) {
		page(ecran, numero, id).performClick();
		return shadowOf(ecran).getNextStartedActivity();
	}

	@Test
	public void pageEtape() throws Exception {
		// 850 m east of stage 7 of circuit 944, 3.4 km from its stage 1, 11 km from its stage 8
		Parcours.position(50.3806, 2.75386);
		// The camera feature must be declared before the circuit screen is built;
		// videoSansBoussole shows that without it the video button opens zvEcranVideo instead of
		// zvBoussole.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		zvCircuitScroll ecran = Parcours.circuit(Parcours.menu(), 1);

		assertNotNull(((ImageView) page(ecran, 7, R.id.imagePrincipal)).getDrawable());
		assertNotNull(((ImageView) page(ecran, 7, R.id.imageNomEtape)).getDrawable());
		assertEquals("850m", ((TextView) page(ecran, 7, R.id.distanceEtape)).getText().toString());
		// 3.4 km is shown as "3km", with no decimal, while 850 m stays in metres.
		assertEquals("3km", ((TextView) page(ecran, 1, R.id.distanceEtape)).getText().toString());

		Intent yAller = clic(ecran, 7, R.id.boutonYAller);
		assertEquals(zvMap.class.getName(), yAller.getComponent().getClassName());
		// Nine titles while one stage of the circuit has no coordinates; after the UPDATE further
		// down gives stage 9302 coordinates, the count is ten.
		assertEquals(9, yAller.getStringArrayListExtra("titres").size());
		// Stage 8, about 11 km away, gets an ACTION_VIEW intent aimed at the Google Maps package,
		// with the stage's coordinates and title in daddr. Stage 7, at 850 m, opened zvMap
		// instead.
		yAller = clic(ecran, 8, R.id.boutonYAller);
		assertEquals(Intent.ACTION_VIEW, yAller.getAction());
		assertEquals("com.google.android.apps.maps", yAller.getComponent().getPackageName());
		assertEquals("f=d&daddr=50.2806,2.78298(Carrière Wellington)", yAller.getData().getQuery());

		// pos_poi_video is 6; camera and position 1 give the compass
		assertEquals(View.INVISIBLE, page(ecran, 7, R.id.boutonVideo).getVisibility());
		assertEquals(View.VISIBLE, page(ecran, 6, R.id.boutonVideo).getVisibility());
		assertEquals(zvBoussole.class.getName(), clic(ecran, 6, R.id.boutonVideo).getComponent().getClassName());

		Intent galerie = clic(ecran, 7, R.id.boutonImageComp);
		assertEquals(GalleryPhoto.class.getName(), galerie.getComponent().getClassName());
		// posCircuit is the circuit position, and numEtape is the stage number padded to two
		// digits: 7 becomes "07".
		assertEquals(1, galerie.getIntExtra("posCircuit", 0));
		assertEquals("07", galerie.getStringExtra("numEtape"));

		// closing page
		for (int id : new int[] {R.id.boutonImageComp, R.id.boutonYAller, R.id.distanceEtape, R.id.txtYAller})
			assertEquals(View.INVISIBLE, page(ecran, 10, id).getVisibility());

		// a circuit whose every stage is located: the route map gets all ten
		zvCircuitsBdd bdd = new zvCircuitsBdd(RuntimeEnvironment.getApplication());
		bdd.open();
		// The row is changed directly in the database and the circuit screen is then rebuilt, so
		// the stage list is read again with the new coordinates.
		bdd.getBDD().execSQL("UPDATE etape SET latitude_etape = 50.39, longitude_etape = 2.75 WHERE id_etape = 9302");
		bdd.close();
		ecran = Parcours.circuit(Parcours.menu(), 1);
		assertEquals(10, clic(ecran, 7, R.id.boutonYAller).getStringArrayListExtra("titres").size());
	}

	@Test
	public void videoSansBoussole() {
		// no camera, or a circuit from position 4 on: the video itself (circuit 947's video stage is 4)
		zvGrandeGuerreActivity menu = Parcours.menu();
		zvCircuitScroll ecran = Parcours.circuit(menu, 1);
		// The camera feature is not declared yet, so stage 6's video button of position 1 goes
		// straight to the video.
		assertEquals(zvEcranVideo.class.getName(), clic(ecran, 6, R.id.boutonVideo).getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ecran = Parcours.circuit(menu, 4);
		Intent video = clic(ecran, 4, R.id.boutonVideo);
		// Even with a camera, circuit position 4 still gets the plain video, carrying idVideo 947.
		assertEquals(zvEcranVideo.class.getName(), video.getComponent().getClassName());
		assertEquals(947, video.getIntExtra("idVideo", 0));
	}
}
