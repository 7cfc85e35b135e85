/*
 * Common serializable base type for models, with an empty constructor.
 */
package jp.belnonex.finplex.com.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public BaseModel() {
		// 無処理
	}
}
