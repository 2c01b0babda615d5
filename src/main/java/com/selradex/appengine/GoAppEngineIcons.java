package com.selradex.appengine;

import com.selradex.GoIcons;

import javax.swing.Icon;

/**
 * The icons of Google App Engine SDKs; blank, like the plug-in's other icons.
 */
public interface GoAppEngineIcons {
  Icon ICON = GoIcons.blank();
}
