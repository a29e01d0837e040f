package components;

import com.galridex.applicationlevel.ApplicationLevel;

/**
 * BaseApplication casts its component to this type to inject the application once.
 */
public interface ApplicationLevelInjector {
  void injectApplicationLevel(ApplicationLevel applicationLevel);
}
