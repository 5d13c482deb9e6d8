/*
 * Turns server push messages into local state changes and app-level events. handleEvent matches
 * the message type without regard to case, casts the message to the class that registerHandlers
 * lists for that type, and calls one handler. Most handlers find the device or the current user's
 * family membership through the five DAO fields and DeviceManager, update the database and
 * in-memory device list, then send an MSmartEvent with a Bundle to SdkEventCenter. A handler
 * returns false when the device or family is not known locally. handleFamilyDeviceAdded and
 * handleFamilySearchResult make blocking HTTP calls on the caller's thread.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.iot.sdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.List;

/**
 * Uses the handlers map and getUserId inherited from PushMessageHandler. getUserId is the current
 * user's id, which every family lookup below is keyed on.
 */
public class PushEventHandler extends PushMessageHandler {

	/**
	 * The constructor resolves these DAO references once from DatabaseManager. Every handler uses
	 * these fields and does not fetch the DAOs again.
	 */
	public DeviceDao deviceDao;
	public FamilyDeviceDao familyDeviceDao;
	public UserFamilyDao familyMemberDao;
	public FamilyDao homegroupDao;
	public UserDao accountDao;
	
	public PushEventHandler() {
		deviceDao = DatabaseManager.getInstance().getDeviceDao();
		familyDeviceDao = DatabaseManager.getInstance().getFamilyDeviceDao();
		familyMemberDao = DatabaseManager.getInstance().getUserFamilyDao();
		homegroupDao = DatabaseManager.getInstance().getFamilyDao();
		accountDao = DatabaseManager.getInstance().getUserDao();
	}
	
	/**
	 * Each branch casts to the class registered for the same type in registerHandlers, so the two
	 * lists must change together or the cast fails. Matching ignores case, so
	 * "Appliance/Status/Report" still reaches the running-status handler. Unknown types log a
	 * warning and return false.
	 */
	@Override
	public boolean handleEvent(ApplianceBase pushMessage) {
		
		String messageType = pushMessage.getMessageType();
		
		if("user/login".equalsIgnoreCase(messageType)) {
			return handleUserMultiLogin((TipsError) pushMessage);
		} else if("appliance/online/status/on".equalsIgnoreCase(messageType)) {
			return handleApplianceOnline((ApplianceNotice) pushMessage);
		} else if("appliance/online/status/off".equalsIgnoreCase(messageType)) {
			return handleApplianceOffline((ApplianceTipMessage) pushMessage);
		} else if("appliance/status/report".equalsIgnoreCase(messageType)) {
			return handleRunningStatusReport((ApplianceMessage) pushMessage);
		} else if("appliance/vital/data/report".equalsIgnoreCase(messageType)) {
			// The vital-data report shares the running-status handler, so it is decoded the same
			// way and also raises event 4100.
			return handleRunningStatusReport((ApplianceMessage) pushMessage);
		} else if("appliance/special/status/report".equalsIgnoreCase(messageType)) {
			return handleSpecialStatusReport((ApplianceMessage) pushMessage);
		} else if("appliance/active".equalsIgnoreCase(messageType)) {
			return handleApplianceReactive((ApplianceTransferInfo) pushMessage);
		} else if("pro2base/msg/push".equalsIgnoreCase(messageType)) {
			return handlePro2BasePush((Pro2BaseMessage) pushMessage);
		} else if("appliance/add".equalsIgnoreCase(messageType)) {
			return handleFamilyDeviceAdded((HomegroupApplianceInfo) pushMessage);
		} else if("appliance/delete".equalsIgnoreCase(messageType)) {
			return handleFamilyDeviceDeleted((ApplianceHomegroupInfo) pushMessage);
		} else if("homegroup/delete".equalsIgnoreCase(messageType)) {
			return handleFamilyDeleted((FamilyDeletePush) pushMessage);
		} else if("homegroup/member/add/send".equalsIgnoreCase(messageType)) {
			return handleFamilyInvitation((HomegroupUserInfo) pushMessage);
		} else if("homegroup/member/add/response".equalsIgnoreCase(messageType)) {
			return handleFamilyInvitationResponse((FamilyInviteResponsePush) pushMessage);
		} else if("homegroup/member/delete".equalsIgnoreCase(messageType)) {
			return handleFamilyMemberDeleted((UserProfile) pushMessage);
		} else if("homegroup/member/join/send".equalsIgnoreCase(messageType)) {
			return handleFamilyApplication((HomegroupUserDetail) pushMessage);
		} else if("homegroup/member/join/response".equalsIgnoreCase(messageType)) {
			return handleFamilyApplyResponse((HomegroupJoinRequest) pushMessage);
		} else if("homegroup/member/quit".equalsIgnoreCase(messageType)) {
			return handleFamilyMemberQuit((HomeGroupInfo) pushMessage);
		}  else if("gas/alarm/push".equalsIgnoreCase(messageType)) {
			return handleGasAlarm((GasAlarmMessage) pushMessage);
		} else if("appliance/user/share/request/send".equalsIgnoreCase(messageType)) {
			// The request and the response share one message class and one handler. The boolean
			// only changes the Bundle keys and the event code.
			return handleDeviceShare((ApplianceSharePush) pushMessage, false);
		} else if("appliance/user/share/response".equalsIgnoreCase(messageType)) {
			return handleDeviceShare((ApplianceSharePush) pushMessage, true);
		}else {
			SlkLogger.logWarn("MSmartEventHandler", "No result class by push type:" + messageType);
		}
		
		return false;
	}

	@Override
	public void registerHandlers() {
		// Fills the inherited handlers map with the class that each push type string corresponds
		// to. handleEvent casts to these same classes.
		handlers.put("user/login", TipsError.class);
		handlers.put("appliance/online/status/on", ApplianceNotice.class);
		handlers.put("appliance/online/status/off", ApplianceTipMessage.class);
		handlers.put("appliance/status/report", ApplianceMessage.class);
		handlers.put("appliance/vital/data/report", ApplianceMessage.class);
		handlers.put("appliance/special/status/report", ApplianceMessage.class);

		handlers.put("appliance/active", ApplianceTransferInfo.class);
		handlers.put("pro2base/msg/push", Pro2BaseMessage.class);
		
		handlers.put("appliance/add", HomegroupApplianceInfo.class);
		handlers.put("appliance/delete", ApplianceHomegroupInfo.class);
		
		handlers.put("homegroup/delete", FamilyDeletePush.class);
		handlers.put("homegroup/member/add/send", HomegroupUserInfo.class);
		handlers.put("homegroup/member/add/response", FamilyInviteResponsePush.class);
		handlers.put("homegroup/member/delete", UserProfile.class);
		handlers.put("homegroup/member/join/send", HomegroupUserDetail.class);
		handlers.put("homegroup/member/join/response", HomegroupJoinRequest.class);
		handlers.put("homegroup/member/quit", HomeGroupInfo.class);
		handlers.put("appliance/owner/delete", Appliance.class);
		
		handlers.put("gas/alarm/push", GasAlarmMessage.class);
		handlers.put("appliance/user/share/request/send", ApplianceSharePush.class);
		handlers.put("appliance/user/share/response", ApplianceSharePush.class);
	}

	/**
	 * A user asks the owner to share a device (12291, the asking user), or the owner answers the request (12292, the
	 * owner and whether it was accepted).
	 */
	public final boolean handleDeviceShare(ApplianceSharePush pushMessage, boolean isResponse) {
		Bundle eventData = new Bundle();
		// On a response the pushed account and id belong to the owner, so they go under owner
		// keys. On a request they belong to the asking user and go under user keys.
		eventData.putString(isResponse ? "ownerAccount" : "userAccount", pushMessage.loginAccount);
		eventData.putString(isResponse ? "ownerID" : "userID", pushMessage.userId);
		eventData.putString("tips", pushMessage.tips);
		eventData.putString("deviceDes", pushMessage.applianceDes);
		eventData.putString("deviceName", pushMessage.applianceName);
		eventData.putString("deviceType", pushMessage.applianceType);
		eventData.putString("deviceID", pushMessage.applianceId);
		eventData.putString("deviceSN", pushMessage.sn);
		eventData.putString("deviceSubType", pushMessage.modelNumber);
		// Only an accept value equal to ApplianceSharePush.ACCEPT yields true. A null accept, as
		// on a plain request, gives false.
		eventData.putBoolean("accept", ApplianceSharePush.ACCEPT.equals(pushMessage.accept));
		eventData.putString("pushContent", pushMessage.getRawMessage());
		// The event message is the push's tips text, and the same text is also in the Bundle.
		SdkEventCenter.getInstance().notifyEvent(new MSmartEvent(isResponse ? 12292 : 12291, pushMessage.tips, eventData));
		return true;
	}

	/**
	 * Looks the device up in DeviceManager first and falls back to the database. It decrypts and
	 * parses the payload as a LAN frame, may apply the frame body to device state, and then
	 * reports event 4100. It returns false when the device is unknown or the frame does not parse.
	 */
	public final boolean handleRunningStatusReport(final ApplianceMessage pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle wan device running status push message!");
		final DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		DeviceInfo tmpDevice = device;
		if(tmpDevice == null) {
			tmpDevice = deviceDao.findById(pushMessage.applianceId);
		}
		// Copied into a final local because the anonymous Runnable below must capture an
		// effectively final variable.
		final DeviceInfo finalDevice = tmpDevice;
		if(finalDevice != null) {
			// The AES key is the message's user id followed directly by the app key. For example,
			// a user id "42" and an app key "k9" give the key "42k9". The result is a
			// comma-separated byte string.
			String dataHex = CryptoUtils.decryptAesWithKey(pushMessage.msg, pushMessage.getMessageUserID() + SdkConfig.getInstance().getAppKey());
			LanFrame message = LanFrame.parse(ByteArrayUtils.toBytes(dataHex, ","));
			if(message != null) {
				SlkLogger.logDebug("MSmartEventHandler", "Handle wan device running status push message: " + dataHex);
				final byte[] data = message.getBody();

				// State is updated only for devices with no master id, and only when the frame has
				// a body. The update runs on the shared thread pool, so the event below can reach
				// listeners before the new state is stored.
				if(null != data && data.length > 0 && finalDevice.getMasterId() == null) {
					ThreadPools.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							boolean retVal = DeviceManager.getInstance().updateDeviceState(finalDevice.getDeviceSn(), data);
							if(retVal) {
								SlkLogger.logInfo("Device state update success!");
							}
						}
					});
				} else {
					// Even on this branch the event is still sent, with a null or empty data array
					// for an empty body.
					SlkLogger.logInfo("MSmartEventHandler", "Push data body is null or device is sub device");
				}

				//通知上层
				SlkLogger.logDebug("MSmartEventHandler", "Send report data");
				Bundle eventData = new Bundle();
				eventData.putString("deviceID", finalDevice.getDeviceId());
				eventData.putString("deviceSN", finalDevice.getDeviceSn());
				// Carries the frame body only, not the whole decoded frame.
				eventData.putByteArray("data", data);
				eventData.putString("pushContent", pushMessage.getRawMessage());
				MSmartEvent event = new MSmartEvent(
						4100, "Wan device status report!", eventData);
				
				SdkEventCenter.getInstance().notifyEvent(event);
				return true;
			} else {
				// Reached when LanFrame.parse returns null. No event is sent in that case.
				SlkLogger.logError("MSmartEventHandler", "Receive illegal device running state report : " + dataHex);
				return false;
			}
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Clears login state in SdkConfig before notifying, so listeners of event 4099 already see the
	 * session as ended. The event has no Bundle.
	 */
	public final boolean handleUserMultiLogin(TipsError pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle user multi login push message!");
		final MSmartEvent event;

		SdkConfig.getInstance().setLoggedIn(false);
		SdkConfig.getInstance().setUserId(null);
		SdkConfig.getInstance().setSessionId(null);

		event = new MSmartEvent(4099, pushMessage.tips, null);
		
		SdkEventCenter.getInstance().notifyEvent(event);

		return true;
	}

	/**
	 * Marks the device WAN-online in both the database and DeviceManager. Event 4101 is raised
	 * only if the device was neither LAN- nor WAN-online before this push.
	 */
	public final boolean handleApplianceOnline(ApplianceNotice pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle wan device online push message!");

		boolean isOnline = false;
		DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		if(device == null) {
			device = deviceDao.findById(pushMessage.applianceId);
		}
		
		if(device != null) {
			// Read before setWanOnline(true) so the check reflects the earlier state. For example,
			// a device already LAN-online gives true here and produces no event, though its WAN
			// flag is still stored.
			isOnline = device.isLanOnline() || device.isWanOnline();
			device.setWanOnline(true);
			deviceDao.update(device);
			DeviceManager.getInstance().updateWanOnline(device.getDeviceSn(), true);
			
			if(!isOnline) {
				Bundle eventData = new Bundle();
				eventData.putString("deviceID", device.getDeviceId());
				eventData.putString("deviceSN", device.getDeviceSn());
				eventData.putBoolean("isOnline", true);
				eventData.putString("tips", pushMessage.tips);
				eventData.putString("pushContent", pushMessage.getRawMessage());
				
				MSmartEvent event = new MSmartEvent(4101, pushMessage.tips, eventData);
				
				SdkEventCenter.getInstance().notifyEvent(event);
			}
			
			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}

	/**
	 * Clears the WAN flag in the database and DeviceManager. It raises event 4101 with isOnline
	 * false only when the device is also not LAN-online, so a device still reachable on the LAN
	 * gets no event.
	 */
	public final boolean handleApplianceOffline(ApplianceTipMessage pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle wan device offline push message!");
		final MSmartEvent event;
		DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		if(device == null) {
			device = deviceDao.findById(pushMessage.applianceId);
		}
		
		if(device != null) {
			device.setWanOnline(false);
			deviceDao.update(device);
			DeviceManager.getInstance().updateWanOnline(device.getDeviceSn(), false);
			if(!device.isLanOnline()) {
				Bundle eventData = new Bundle();
				eventData.putString("deviceID", device.getDeviceId());
				eventData.putString("deviceSN", device.getDeviceSn());
				eventData.putBoolean("isOnline", false);
				eventData.putString("tips", pushMessage.tips);
				eventData.putString("pushContent", pushMessage.getRawMessage());
				
				event = new MSmartEvent(4101, pushMessage.tips, eventData);
				
				SdkEventCenter.getInstance().notifyEvent(event);
			}
			
			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}
	
	// 从服务器同步家庭信息及其设备到本地，成功时返回 true
	public final boolean handleFamilySearchResult(String familyId) {
		// Runs only when the current user has no membership row for this family. If the user is
		// already a member, it returns false without any network call.
		if(familyMemberDao.findByFamilyAndUser(familyId, getUserId()) == null) {
			// Both requests run synchronously and both are sent before either result is checked.
			// Both must succeed before anything is written.
			HttpTaskHelper searchTask = new HomeGroupApi().searchHomeGroup(familyId).execute(null);
			HttpTaskHelper devicesTask = new ApplianceApi().getFamilyDeviceList(familyId).execute(null);
			if(searchTask.getResponse().isSuccess() && devicesTask.getResponse().isSuccess()) {
				SearchFamilyResult searchResult = (SearchFamilyResult) searchTask.getResponse().getData();
				// A family already stored keeps its id and number. Only the descriptive fields are
				// refreshed.
				FamilyInfo family = homegroupDao.queryById(familyId);
				if(family == null) {
					family = new FamilyInfo();
					family.setFamilyId(searchResult.homegroup.id);
					family.setFamilyNumber(searchResult.homegroup.number);
					family.setFamilyName(searchResult.homegroup.name);
					family.setFamilyAddress(searchResult.homegroup.address);
					family.setFamilyOwnerId(searchResult.homegroup.profilePicUrl);
					family.setFamilyDescription(searchResult.homegroup.des);
					family.setFamilyCreateTime(searchResult.homegroup.createTime);
					family.setFamilyCoordinate(searchResult.homegroup.coordinate);
					homegroupDao.insert(family);
				} else {
					family.setFamilyName(searchResult.homegroup.name);
					family.setFamilyAddress(searchResult.homegroup.address);
					family.setFamilyOwnerId(searchResult.homegroup.profilePicUrl);
					family.setFamilyDescription(searchResult.homegroup.des);
					family.setFamilyCreateTime(searchResult.homegroup.createTime);
					family.setFamilyCoordinate(searchResult.homegroup.coordinate);
					homegroupDao.update(family);
				}

				// The membership row is written after the family row exists. It uses the current
				// user, a non-admin flag and role "1002", copying the family name.
				FamilyMember familyMember = new FamilyMember();
				familyMember.setUserId(getUserId());
				familyMember.setFamilyId(family.getFamilyId());
				familyMember.setAdmin(false);
				familyMember.setFamilyName(family.getFamilyName());
				familyMember.setRole("1002");
				familyMemberDao.insert(familyMember);

				FamilyDevListResult devListResult = (FamilyDevListResult) devicesTask.getResponse().getData();
				List<FamilyDevListResult.Device> devices = devListResult.list;
				if(devices != null && devices.size() > 0) {
					for(FamilyDevListResult.Device item : devListResult.list) {
						// Each listed device SN is AES-decrypted with the session key and IV. An
						// entry that decrypts to an empty or null string is skipped entirely.
						String deviceSN = CryptoUtils.decryptAes(item.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
						if(TextUtils.isEmpty(deviceSN)) {
							continue;
						}

						// A device is matched by decrypted SN. A new row starts LAN-offline, and
						// WAN-online is set only when onlineStatus is "1". An existing row keeps
						// its id and LAN flag.
						DeviceInfo device = deviceDao.findBySn(deviceSN);
						if(device == null) {
							device = new DeviceInfo();
							device.setDeviceSn(deviceSN);
							device.setDeviceId(item.id);
							device.setDeviceName(item.name);
							device.setType(item.type);
							device.setSubtype(item.modelNumber);
							device.setDeviceDescription(item.des);
							device.setWanOnline("1".equals(item.onlineStatus));
							device.setLanOnline(false);
							deviceDao.insert(device);
						} else {
							device.setWanOnline("1".equals(item.onlineStatus));
							device.setDeviceName(item.name);
							device.setType(item.type);
							device.setSubtype(item.modelNumber);
							device.setDeviceDescription(item.des);
							deviceDao.update(device);
						}

						// The binding is looked up by SN alone. An existing binding keeps its
						// family id and is only marked activated, while a new one points at this
						// family.
						FamilyDevice deviceBinding = familyDeviceDao.findByDeviceSn(deviceSN);
						if(deviceBinding == null) {
							FamilyDevice newBinding = new FamilyDevice();
							newBinding.setFamilyID(family.getFamilyId());
							newBinding.setActivated(true);
							newBinding.setDeviceSN(deviceSN);
							familyDeviceDao.saveDevice(newBinding);
						} else {
							deviceBinding.setActivated(true);
							familyDeviceDao.updateDevice(deviceBinding);
						}

						// Each device is also added to DeviceManager, so it becomes visible in
						// memory as well as in the database.
						DeviceManager.getInstance().addDevice(device);
					}
				}

				return true;
			}

			// When both requests fail, only the search error is logged.
			if(!searchTask.getResponse().isSuccess()) {
				SlkLogger.logWarn("MSmartEventHandler", "Search family failed: " + searchTask.getResponse().getErrorMessage());
			} else {
				SlkLogger.logWarn("MSmartEventHandler", "Request family devices failed: " + devicesTask.getResponse().getErrorMessage());
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the same lookup and decryption as handleRunningStatusReport. The decoded bytes are
	 * passed on whole, with no frame parsing and no device-state update, as event 4112. It returns
	 * false when the device is unknown or the bytes are null or empty.
	 */
	public final boolean handleSpecialStatusReport(final ApplianceMessage pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle wan device running status push message!");
		final DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		DeviceInfo tmpDevice = device;
		if(tmpDevice == null) {
			tmpDevice = deviceDao.findById(pushMessage.applianceId);
		}
		final DeviceInfo finalDevice = tmpDevice;
		if(finalDevice != null) {
			String dataHex = CryptoUtils.decryptAesWithKey(pushMessage.msg, pushMessage.getMessageUserID() + SdkConfig.getInstance().getAppKey());
			byte[] data = ByteArrayUtils.toBytes(dataHex, ",");
			if(null != data && data.length > 0) {
				SlkLogger.logDebug("MSmartEventHandler", "Handle wan device running status push message: " + dataHex);

				//通知上层
				Bundle eventData = new Bundle();
				eventData.putString("deviceID", finalDevice.getDeviceId());
				eventData.putString("deviceSN", finalDevice.getDeviceSn());
				eventData.putByteArray("data", data);
				eventData.putString("pushContent", pushMessage.getRawMessage());
				MSmartEvent event = new MSmartEvent(
						4112, "Wan device status report!", eventData);

				SdkEventCenter.getInstance().notifyEvent(event);

				return true;
			} else {
				SlkLogger.logError("MSmartEventHandler", "Receive illegal device running state report : " + dataHex);
				return false;
			}
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Moves a device's family binding to the new family given in the push. Event 4102 is raised
	 * whenever the device is known locally, even if the current user is not in the new family.
	 */
	public final boolean handleApplianceReactive(ApplianceTransferInfo pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle device reactive push message!");
		final MSmartEvent event;
		DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		if(device == null) {
			device = deviceDao.findById(pushMessage.applianceId);
		}
		
		if(device != null) {
			FamilyDevice familyDevice = familyDeviceDao.findByDeviceSn(device.getDeviceSn());
			if(familyDevice != null) {
				// The old binding is removed first. The same object is then reused and saved, so
				// exactly one binding for the SN remains after the move.
				familyDeviceDao.removeDevice(familyDevice);	
			}

			FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
					pushMessage.newHomegroupId, getUserId());
			// Membership is checked for the new family id. If the user is not a member, the device
			// leaves DeviceManager but its database row stays.
			if(familyMember != null) {
				if(familyDevice == null) {
					familyDevice = new FamilyDevice();
				}
				familyDevice.setFamilyID(familyMember.getFamilyId());
				familyDevice.setDeviceSN(device.getDeviceSn());
				familyDevice.setActivated(true);

				familyDeviceDao.saveDevice(familyDevice);
			} else {
				// 从设备管理器中删除设备
				DeviceManager.getInstance().removeDevice(device.getDeviceSn());
			}
			
			Bundle eventData = new Bundle();
			eventData.putString("deviceID", device.getDeviceId());
			eventData.putString("deviceSN", device.getDeviceSn());
			eventData.putString("oldFamilyID", pushMessage.oldHomegroupId);
			eventData.putString("oldFamilyNumber", pushMessage.oldHomegroupNumber);
			eventData.putString("newFamilyID", pushMessage.newHomegroupId);
			eventData.putString("newFamilyNumber", pushMessage.newHomegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(4102, pushMessage.tips, eventData);
			
			SdkEventCenter.getInstance().notifyEvent(event);
			
			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * No lookup or state change happens here, so the method returns true for every message. The
	 * event message is the raw push text.
	 */
	public final boolean handlePro2BasePush(Pro2BaseMessage pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle pro2Base push message!");
		final MSmartEvent event;
		Bundle eventData = new Bundle();
		eventData.putString("content", pushMessage.content);
		eventData.putString("pushContent", pushMessage.getRawMessage());
		event = new MSmartEvent(
				4103, pushMessage.getRawMessage(), eventData);
		
		SdkEventCenter.getInstance().notifyEvent(event);
		
		return true;
	}
	
	/**
	 * Acts only if the current user belongs to the family, and deletes the membership, the device
	 * bindings and the family row. Each bound SN is also removed from DeviceManager, but device
	 * rows in deviceDao are kept.
	 */
	public final boolean handleFamilyDeleted(FamilyDeletePush pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family deleted push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			familyMemberDao.delete(familyMember);
			// The bindings are read before removeByFamilyId deletes them, because their SNs are
			// needed afterwards to clear DeviceManager.
			List<FamilyDevice> familyDevices = familyDeviceDao.findByFamilyId(familyMember.getFamilyId());
			familyDeviceDao.removeByFamilyId(familyMember.getFamilyId());
			for(FamilyDevice deviceBinding : familyDevices) {
				DeviceManager.getInstance().removeDevice(deviceBinding.getDeviceSN());
			}

			familyDevices.clear();

			FamilyInfo family = homegroupDao.queryById(familyMember.getFamilyId());
			if(family != null) {
				homegroupDao.delete(family);
			}

			Bundle eventData = new Bundle();
			eventData.putString("ownerAccount", pushMessage.loginAccount);
			eventData.putString("ownerID", pushMessage.userId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(
					8193, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);

			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * An invitation is reported only when the current user is not yet in the family. It returns
	 * true even when no event is sent.
	 */
	public final boolean handleFamilyInvitation(HomegroupUserInfo pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family invitation push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember == null) {
			Bundle eventData = new Bundle();
			eventData.putString("ownerAccount", pushMessage.loginAccount);
			eventData.putString("ownerID", pushMessage.userId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());
			event = new MSmartEvent(
					8194, pushMessage.tips, eventData);
			
			SdkEventCenter.getInstance().notifyEvent(event);
		}
		
		return true;
	}
	
	/**
	 * Handled only on a device whose user is already in the family. When accept is "1", it adds a
	 * non-admin membership row for the responding user if one does not exist, and then raises
	 * event 8195 with the accept flag.
	 */
	public final boolean handleFamilyInvitationResponse(FamilyInviteResponsePush pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family invitation response push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			Bundle eventData = new Bundle();
			// Any accept value other than "1", including null, counts as a refusal and adds no
			// row.
			if("1".equals(pushMessage.accept)) {
				FamilyMember memberBinding = familyMemberDao.findByFamilyAndUser(
						pushMessage.homegroupId, pushMessage.userId);
				if(memberBinding == null) {
					memberBinding = new FamilyMember();
					memberBinding.setUserId(pushMessage.userId);
					memberBinding.setFamilyId(pushMessage.homegroupId);
					memberBinding.setAdmin(false);    //自动设置为普通用户
					memberBinding.setRole("1002");
					familyMemberDao.insert(memberBinding);
				}

				eventData.putBoolean("accept", true);
			} else {
				eventData.putBoolean("accept", false);
			}

			eventData.putString("memberAccount", pushMessage.loginAccount);
			eventData.putString("memberID", pushMessage.userId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(
					8195, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);

			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Requires the current user to be in the family. The Bundle's memberID is replaced by the
	 * current user's id when the removal is taken to concern this user.
	 */
	public final boolean handleFamilyMemberDeleted(UserProfile pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family member deleted push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());

		String memberId = pushMessage.userId;
		
		if(familyMember != null) {
			// 当前用户被移出家庭时，删除本地的家庭成员关系及家庭设备
			if (memberId.equals(getUserId()) || pushMessage.tips.contains("您已被退出")) {

				memberId = getUserId();

				familyMemberDao.delete(familyMember);
				// The bindings are listed before removeByFamilyId so their SNs can still be
				// cleared from DeviceManager.
				List<FamilyDevice> familyDevices = familyDeviceDao.findByFamilyId(familyMember.getFamilyId());
				familyDeviceDao.removeByFamilyId(familyMember.getFamilyId());
				for(FamilyDevice deviceBinding : familyDevices) {
					DeviceManager.getInstance().removeDevice(deviceBinding.getDeviceSN());
				}

				familyDevices.clear();
			}

			Bundle eventData = new Bundle();
			eventData.putString("memberAccount", pushMessage.loginAccount);
			eventData.putString("memberID", memberId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(
						8196, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);

			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * A join request is reported only on a device whose user is already in the target family.
	 * Otherwise it returns false.
	 */
	public final boolean handleFamilyApplication(HomegroupUserDetail pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family application push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			Bundle eventData = new Bundle();
			eventData.putString("memberAccount", pushMessage.loginAccount);
			eventData.putString("memberID", pushMessage.userId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(
					8197, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);

			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Sends event 8198 if the current user is not the applier, or the request was refused, or the
	 * family sync succeeded. Short-circuiting means handleFamilySearchResult runs only for an
	 * accepted applier. For example, an applier with accept "1" whose sync fails gets no event and
	 * a false result.
	 */
	public final boolean handleFamilyApplyResponse(HomegroupJoinRequest pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family apply response push message!");
		final MSmartEvent event;
		UserInfo accountInfo = accountDao.findById(getUserId());
		// The applier is matched by email, ignoring case, or by mobile, exactly. This assumes the
		// account row for the current user exists; an account has only the email or the mobile
		// it registered with, so either may be null.
		boolean isApplier = (accountInfo.getEmail() != null && accountInfo.getEmail().equalsIgnoreCase(pushMessage.memAccount)) ||
				(accountInfo.getMobile() != null && accountInfo.getMobile().equals(pushMessage.memAccount));
		// 当前用户的申请被同意时，需先同步家庭数据
		if(!isApplier || !"1".equals(pushMessage.accept)
				|| handleFamilySearchResult(pushMessage.homegroupId)) {
			Bundle eventData = new Bundle();
			eventData.putBoolean("accept", "1".equals(pushMessage.accept));
			eventData.putString("ownerAccount", pushMessage.adminAccount);
			eventData.putString("memberAccount", pushMessage.memAccount);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());

			event = new MSmartEvent(
					8198, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);

			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Sync data after add family failed");
			return false;
		}
	}
	
	public final boolean handleFamilyMemberQuit(HomeGroupInfo pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family member quit push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			// The row deleted belongs to the quitting user from the push, not to the current user.
			// The current user's membership is only the precondition for handling.
			familyMemberDao.deleteByFamilyAndUser(pushMessage.homegroupId, pushMessage.userId);
			
			Bundle eventData = new Bundle();
			eventData.putString("memberAccount", pushMessage.loginAccount);
			eventData.putString("memberID", pushMessage.userId);
			eventData.putString("familyID", pushMessage.homegroupId);
			eventData.putString("familyNumber", pushMessage.homegroupNumber);
			eventData.putString("tips", pushMessage.tips);
			eventData.putString("pushContent", pushMessage.getRawMessage());
			event = new MSmartEvent(
					8199, pushMessage.tips, eventData);

			SdkEventCenter.getInstance().notifyEvent(event);
			
			return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Requires the current user to be in the family. It fetches the device's bind info
	 * synchronously, stores the device and its binding if they are missing, adds the device to
	 * DeviceManager, and raises event 8200. It returns false if the request fails.
	 */
	public final boolean handleFamilyDeviceAdded(HomegroupApplianceInfo pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family device added push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			//请求设备信息
			ApplianceApi applianceApi = new ApplianceApi();
			ApiCall request = applianceApi.getDeviceBindInfo(pushMessage.applianceId);
			
			HttpTaskHelper callback = request.execute(null);
			ApiResponse response = callback.getResponse();
			
			if(response.isSuccess()) {
				DeviceBindInfoResult deviceInfo = (DeviceBindInfoResult) response.getData();
				// The SN comes back encrypted and is decrypted with the session key and IV. That
				// SN is the key for both the device row and the binding.
				String deviceSN = CryptoUtils.decryptAes(deviceInfo.sn, SdkConfig.getInstance().getSessionKey(), SdkConfig.getInstance().getDataIv());
				DeviceInfo device = deviceDao.findBySn(deviceSN);
				// A device already stored by this SN is left as is. The push's fields are written
				// only to a new row.
				if(device == null) {
					device = new DeviceInfo();
					device.setDeviceId(pushMessage.applianceId);
					device.setDeviceSn(deviceSN);
					device.setDeviceName(deviceInfo.name);
					device.setDeviceDescription(deviceInfo.des);
					device.setType(deviceInfo.type);
					device.setSubtype(deviceInfo.modelNumber);
					device.setWanOnline("1".equals(deviceInfo.onlineStatus));
					device.setLanOnline(false);
					device.setSsid("");

					deviceDao.insert(device);
				}

					// An existing binding for the SN is kept unchanged, even if it names another
					// family.
					FamilyDevice deviceBinding = familyDeviceDao.findByDeviceSn(deviceSN);
					if(deviceBinding == null) {
						deviceBinding = new FamilyDevice();
						deviceBinding.setDeviceSN(deviceSN);
						deviceBinding.setFamilyID(pushMessage.homegroupId);
						deviceBinding.setActivated(true);

						familyDeviceDao.saveDevice(deviceBinding);
					}

				DeviceManager.getInstance().addDevice(device);

				Bundle eventData = new Bundle();
				eventData.putString("deviceID", pushMessage.applianceId);
				// The binding was found or created by deviceSN, so this value equals the decrypted
				// SN.
				eventData.putString("deviceSN", deviceBinding.getDeviceSN());
				eventData.putString("familyID", pushMessage.homegroupId);
				eventData.putString("familyNumber", pushMessage.homegroupNumber);
				eventData.putString("tips", pushMessage.tips);
				eventData.putString("pushContent", pushMessage.getRawMessage());

				event = new MSmartEvent(8200, pushMessage.tips, eventData);

				SdkEventCenter.getInstance().notifyEvent(event);

				return true;
			} else {
				SlkLogger.logInfo("MSmartEventHandler", "Request device info failed: " + response.getErrorMessage());
				return false;
			}
			
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}

	/**
	 * Needs three things: the current user's membership, a known device, and a binding for its SN.
	 * It removes the binding and the DeviceManager entry, keeps the device row, and raises event
	 * 8201.
	 */
	public final boolean handleFamilyDeviceDeleted(ApplianceHomegroupInfo pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle family device deleted push message!");
		final MSmartEvent event;
		FamilyMember familyMember = familyMemberDao.findByFamilyAndUser(
				pushMessage.homegroupId, getUserId());
		if(familyMember != null) {
			DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
			if(device == null) {
				device = deviceDao.findById(pushMessage.applianceId);
			}
			
			if(device != null) {
				FamilyDevice deviceBinding = familyDeviceDao.findByDeviceSn(device.getDeviceSn());
				if(deviceBinding != null) {
					// Removal is by SN, so any binding for this device is removed whichever family
					// it names.
					familyDeviceDao.removeByDeviceSn(deviceBinding.getDeviceSN());
					
					DeviceManager.getInstance().removeDevice(device.getDeviceSn());
					
					Bundle eventData = new Bundle();
					eventData.putString("deviceID", pushMessage.applianceId);
					eventData.putString("deviceSN", deviceBinding.getDeviceSN());
					eventData.putString("familyID", pushMessage.homegroupId);
					eventData.putString("familyNumber", pushMessage.homegroupNumber);
					eventData.putString("tips", pushMessage.tips);
					eventData.putString("pushContent", pushMessage.getRawMessage());

					event = new MSmartEvent(
							8201, pushMessage.tips, eventData);

					SdkEventCenter.getInstance().notifyEvent(event);

					return true;
				} else {
					SlkLogger.logError("MSmartEventHandler", "User has no device " + pushMessage.applianceId);
					return false;
				}
			} else {
				SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
				return false;
			}
		} else {
			SlkLogger.logError("MSmartEventHandler", "Family " + pushMessage.homegroupId + " not exists local!");
			return false;
		}
	}
	
	/**
	 * Raises event 16391 for a locally known device without changing any state. Unlike the other
	 * handlers, its Bundle has no pushContent entry.
	 */
	public final boolean handleGasAlarm(GasAlarmMessage pushMessage) {
		SlkLogger.logDebug("MSmartEventHandler", "Handle gas alarm push message!");
		final MSmartEvent event;
		
		DeviceInfo device = DeviceManager.getInstance().getDeviceInfoById(pushMessage.applianceId);
		if(device == null) {
			device = deviceDao.findById(pushMessage.applianceId);
		}
		
		if(device != null) {
            Bundle eventData = new Bundle();
            eventData.putString("deviceID", device.getDeviceId());
            eventData.putString("deviceSN", device.getDeviceSn());
            eventData.putString("tips", pushMessage.tips);

            event = new MSmartEvent(
                    16391, pushMessage.tips, eventData);

            SdkEventCenter.getInstance().notifyEvent(event);

            return true;
		} else {
			SlkLogger.logError("MSmartEventHandler", "Device " + pushMessage.applianceId + " not exists local!");
			return false;
		}
	}

	/**
	 * This overload does not handle MSmartEvent objects and returns null for each one.
	 */
	@Override
	public MSmartErrorMessage handleEvent(MSmartEvent event) {
        return null;
	}
}
