/*
 * Callback contract: an implementer receives a single HMGObject through setData.
 */
package com.sc.netvision.homectrl.list;

import com.sc.netvisionpro.bean.HMGObject;

public interface HomectrlListener {

	void setData(HMGObject hmg);

}
