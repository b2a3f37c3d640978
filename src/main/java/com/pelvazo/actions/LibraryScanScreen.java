/*
 * Runs the background music library scan and, when asked, shows its progress screen. A single
 * static instance is shared. getSearchingInstance and getInstance replace it when no scan is
 * running and set whether show and scan use the scanning.xml screen. The scan task reports back to
 * onTaskEvent, which drops the task, the instance and the ScanListener when the scan ends, so the
 * next request starts fresh.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.browse.ScanListener;
import com.pelvazo.id3.LibraryScanner;
import javax.microedition.midlet.MIDlet;
import app.framework.core.error.TaskException;
import core.kit.base.midlet.Application;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import ui.toolkit.core.app.UiManager;

public final class LibraryScanScreen extends BaseScreen implements TaskListener {
   private static LibraryScanScreen instance;
   private LibraryScanner scanTask;
   private ScanListener library;
   // true when the scan runs with its own progress screen shown
   private boolean searching;

   private LibraryScanScreen() {
      super();
      this.library = new ScanListener();
   }

   public static LibraryScanScreen getSearchingInstance() {
      // A new instance is made when none exists, when it has no task, or when the scanner is not
      // running. A live scan therefore keeps its screen and task.
      if(instance == null || instance.scanTask == null || !LibraryScanner.isRunning()) {
         instance = new LibraryScanScreen();
      }

      LibraryScanScreen result = instance;
      if(instance != null) {
         instance.searching = true;
      }

      return instance;
   }

   /**
    * Follows the same instance rule, but for a scan that runs without its progress screen.
    */
   public static LibraryScanScreen getInstance() {
      getSearchingInstance();
      if(instance != null) {
         instance.searching = false;
      }

      return instance;
   }

   public final void goBack() {
   }

   public final void show() {
      if(this.screen == null) {
         // When the file-read permission check returns -1, the user is warned and can answer with
         // scan or cancel. An already open screen is only shown again while searching.
         if(((MIDlet)Application.getInstance()).checkPermission("javax.microedition.io.Connector.file.read") == -1) {
            UiManager.alert(UiManager.getText("permissions.warn"), 768, "scan", "cancel");
            AppContext.scheduleRefresh();
         } else {
            this.scan();
         }
      } else if(this.searching) {
         UiManager.showMessage(UiManager.getText("still_searching_music"));
         this.screen.show();
      }

   }

   protected final void scan() {
      // The library is reset before any scan, even when one is already running and no new task is
      // started.
      AppContext.resetLibrary();
      if(this.searching) {
         this.screen = AppContext.openScreen("scanning.xml", this.library);
      }

      if(this.scanTask != null && LibraryScanner.isRunning()) {
         UiManager.showMessage(UiManager.getText("library.scanning"));
      } else {
         this.scanTask = new LibraryScanner(this.library, true);
         TaskQueue.submit(this.scanTask, this, -1L);
         if(this.searching) {
            UiManager.showMessage(UiManager.getText("search_for_music_notice"));
            this.screen.show();
         }
      }

      if(this.searching) {
         this.screen.show();
      }

   }

   /**
    * cancel stops the task and goes home, while minimize goes home but leaves the task running.
    */
   public final boolean handleCommand(Object command, Object[] params) {
      if("cancel".equals(command)) {
         if(this.scanTask != null) {
            this.scanTask.cancel();
         }

         UiManager.getNavigator().post("home", params);
         return false;
      } else if("scan".equals(command)) {
         this.scan();
         return true;
      } else if("minimize".equals(command)) {
         UiManager.showMessage(UiManager.getText("minimize_music_search"));
         UiManager.getNavigator().post("home", params);
         return false;
      } else {
         return true;
      }
   }

   public final void onTaskEvent(TaskEvent event) {
      String message;
      switch(event.getCode()) {
         case 100:
         case 300:
         case 400:
            this.scanTask = null;
            instance = null;
            this.library = null;
            break;
         case 200:
            this.scanTask = null;
            instance = null;
            this.library = null;
            // A failed scan alerts the file.permissions text when the error is a
            // SecurityException, either directly or nested in a TaskException. Otherwise it alerts
            // the error's own message. The case then falls through to the break.
            if(event.getError() != null) {
               message = null;
               if(event.getError() instanceof SecurityException || event.getError() instanceof TaskException && ((TaskException)event.getError()).getNested() != null && ((TaskException)event.getError()).getNested() instanceof SecurityException) {
                  message = UiManager.getText("file.permissions");
               } else {
                  message = event.getError().getMessage();
               }

               UiManager.alert(message, 64, "cancel", (String)null);
               AppContext.scheduleRefresh();
            }
         case 600:
         case 700:
            break;
      }

   }
}
