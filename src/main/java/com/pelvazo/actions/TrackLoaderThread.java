/*
 * Thread whose run opens a VideoScreen built from the owner ParentScreen's data and the stored
 * query.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;

final class TrackLoaderThread extends Thread
{
  private final ParentScreen owner;
  private final String query;

  TrackLoaderThread(ParentScreen owner, String query)
  {
    this.owner = owner;
    this.query = query;
  }

  public final void run()
  {
    AppContext.showScreen(new VideoScreen(ParentScreen.getData(this.owner), this.query));
  }
}
