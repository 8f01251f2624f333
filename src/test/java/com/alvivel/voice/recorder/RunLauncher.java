/*
 * Grants the app's permissions, gives external storage and its parent free space, then finds the
 * launcher Activity by asking the package manager which of the app's activities answer the
 * main/launcher intent. It sets that Activity up, prints its decor view as an indented tree, and
 * renders the same tree to a PNG at the display's full size.
 */
package com.alvivel.voice.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start: launches the launcher Activity named in the manifest under Robolectric, prints its view tree
 * and writes target/launcher.png. Surefire's default patterns skip it; run it with
 * mvn -q test -Dtest=RunLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the user grants the permissions and the storage has free space.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The app's external files folder lies beside the storage root here, and the app takes it for an SD card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Both registrations give 2^19 free of 2^20 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getParentFile(), 1 << 20, 1 << 19, 1 << 19);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; get(0) throws when the manifest names no launcher Activity for
        // this package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The class name makes the launch intent explicit, so the built Activity receives the same
        // main/launcher intent the system would send.
        Activity activity = Robolectric.buildActivity(cls, launch.setClassName(app, cls.getName())).setup().get();

        View root = activity.getWindow().getDecorView();
        print(root, "");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The root is measured and laid out to exactly the display's pixels before drawing,
        // because an unlaid-out decor view has zero size and would draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, so the target folder must
        // already exist there.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views without an id print no name; others print their resource entry name after '#'.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Visible views get no marker, so only gone and invisible views are flagged.
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent, so the printout mirrors the view
                // hierarchy.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
