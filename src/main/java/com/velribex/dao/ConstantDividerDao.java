package com.velribex.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the camera screens.
 */
public interface ConstantDividerDao {
	/** The last PPPP status of each camera, by camera ID, as the camera library reported it. */
	Map<String, Integer> statusLists = new HashMap<String, Integer>();
	/** The camera IDs shown in the four-camera view, in grid order. */
	List<String> playFourCount = new ArrayList<String>();
}
