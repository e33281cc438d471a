/*
 * Drives a full start as a single test and prints each screen instead of asserting. It refuses the
 * process exit, serves the zipped stubs/sample folder and launches the app. It then waits for the
 * exit that follows the download, fires the restart alarm and walks through the activities that
 * follow, showing the entry screen before and after its loading screen.
 */
package com.brilavia.sticker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ArchiveServer;

/**
 * The app's start (mvn -B test -Pstart): under Robolectric, from the launcher activity, with the
 * archive stand-in serving stubs/sample. It does the host's part and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (AutoCloseable exits = Host.refuseExit();
             ArchiveServer server = Host.serveArchive(ArchiveServer.zip(new File("stubs/sample")))) {
            Activity first = Host.launch();
            // The first activity exits after unpacking; its screen is printed once that has
            // happened.
            Host.waitForExit();
            show(first);
            System.out.println("== the process exit was refused; the alarm restarts the app");
            Host.fireAlarm();
            show(Host.startNext());
            Activity entry = Host.startNext();
            show(entry);
            Host.waitOutLoadingScreen(entry);
            show(entry);
            // There is a next activity to show only when the entry activity finishes after
            // loading.
            if (entry.isFinishing()) {
                show(Host.startNext());
            }
        }
    }

    private static void show(Activity activity) {
        // Idling first lets pending layout and image work finish.
        Host.idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof SimpleDraweeView) {
            System.out.println(indent + "image " + Host.imageUri((SimpleDraweeView) view));
        }
        // A list shows only its laid-out rows, each under a numbered heading and indented one
        // level deeper.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getChildAt(i), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
