/*
 * Plain holder of a gateway IEEE address, a device name and a statcode string, with a getter and
 * setter for each and no other logic.
 */
package com.privovel.wsn.smarthome.obj;

public class SceneGroup {
		
		private String gatewayIEEE;
		private String deviceName;
		private String statcode;

		public String getGatewayIEEE() {
			return gatewayIEEE;
		}
		public void setGatewayIEEE(String gatewayIEEE) {
			this.gatewayIEEE = gatewayIEEE;
		}
		public String getDeviceName() {
			return deviceName;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		public String getStatcode() {
			return statcode;
		}
		public void setStatcode(String statcode) {
			this.statcode = statcode;
		}
		
		


}
