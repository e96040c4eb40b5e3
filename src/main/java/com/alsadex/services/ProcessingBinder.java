/*
 * Binder that hands a bound client the PhotoboothProcessingService it was created with.
 */
package com.alsadex.services;

import android.os.Binder;

public class ProcessingBinder extends Binder {
  final PhotoboothProcessingService service;
  public ProcessingBinder(PhotoboothProcessingService service) {
    super();
    this.service = service;
  }
}
