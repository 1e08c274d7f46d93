package syrenia.ws.util.sample;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

/** Lets invalid bodies through while LENIENT is set. */
public class LenientHandler implements ValidationEventHandler {
  /**
   * Volatile so that a value set on the test thread is seen by request threads.
   */
  public static volatile boolean LENIENT;

  public boolean handleEvent(ValidationEvent event) {
    return LENIENT;
  }
}
