/*
 * An empty interface: implementing it adds no methods or behaviour.
 */
package com.dalrator.sdk.ui.stage.protocole;

public interface DalratorStageDelegate {
}
