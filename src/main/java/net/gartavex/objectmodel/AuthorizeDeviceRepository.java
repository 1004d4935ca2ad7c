/*
 * Holds the devices authorized for the user, loaded from the local AuthorizeDevices table when the
 * singleton is built and refreshed from the server by update. update and removeDevice each keep
 * their own call, callback and tag, so a list fetch and a removal can run at once. A second
 * request of the same kind is skipped while the first is marked running. A successful fetch
 * replaces the whole list and turns off easy login when the registered device is no longer listed.
 * A successful removal deletes the device locally and then forces a fresh fetch. Results reach
 * observers as success, failure or UiNotifier notices.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DeviceDataResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.DeviceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizeDeviceRepository extends Repository<Device> {

	/**
	 * Created on the first getInstance call.
	 */
	private static AuthorizeDeviceRepository INSTANCE;
    private static Logger logger = LoggerFactory.getLogger(AuthorizeDeviceRepository.class);
	/**
	 * Captured when the repository is built and used after each fetch to check whether the
	 * registered device id is still listed.
	 */
	private LoginSettingRepository loginSettings;

    public static AuthorizeDeviceRepository getInstance(){
		if(INSTANCE==null)
			INSTANCE=new AuthorizeDeviceRepository();
		return INSTANCE;
	}

	private AuthorizeDeviceRepository() {
		loginSettings = LoginSettingRepository.getCurrent();
		_List = new ArrayList<Device>();
		retrieveDevicesFromDatabase();
	}

	private void retrieveDevicesFromDatabase() {
		// Rows become Device objects in cursor order; a null cursor leaves the list empty, and the
		// cursor is closed after reading.
		Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new Device().getColumnNames());
		if (reader != null) {
			while (reader.moveToNext()) {
				_List.add(new Device(reader));
			}
			reader.close();
		}
	}

	/**
	 *
	 * @param cacheControl is to specify get request to force network or not
	 * @throws LoginRequiredException
	 */
	public void update(CacheControl cacheControl) throws LoginRequiredException {

			// A new callback is built only for a request that actually starts; while the previous
			// one is still marked running, the call just logs.
			if (callback != null && callback.isRunning()) {
				logger.debug("The Last Fetching Device List Is Still Executing");
			} else {
				callback = new HttpCallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);
						if (call.isCanceled()) {
							logger.debug("the request was cancelled before.");
						} else {
							if ("error=sessionExpire".equals(e.getMessage())) {
								Session.sessionExpiredOccurred(call, this);
							} else {
								AuthorizeDeviceRepository.this.setChanged();
								AuthorizeDeviceRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
							}
						}
					}

					@Override
					public void onResponse(final Call call, final Response response) throws IOException {
						super.onResponse(call, response);
						if(call.isCanceled()){
							logger.debug("the request was cancelled before.");
						}else {
							try {
								// Only network responses change the list; a cached response is
								// parsed and otherwise ignored.
								boolean networkOk = response.networkResponse() != null;
								logger.debug("onResponse: response is from {}", networkOk ? "network" : "cache");
								GeneralDto gDto = Session.getGeneralDto(response);
								if (networkOk) {
									AuthorizeDeviceRepository.INSTANCE.setUpdated();
									ChangeNotifyAvecSuccess<Device> changeEventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
									// clear runs first and each DTO is then added back with
									// add(..., true, false), which saves the device without a
									// notice of its own, so devices missing from the response drop
									// out of the list.
									clear();
									DeviceDataResponseDto deviceDtoArrayDto = (DeviceDataResponseDto) gDto;
									DeviceDto[] deviceDtos = deviceDtoArrayDto.getDeviceDtos();
									logger.debug("Response Device List Size: {}", deviceDtos.length);
									for (DeviceDto dDto : deviceDtos) {
										// A null from add is turned into an exception that ends
										// the loop; the catch below reports it to observers as a
										// failure.
										Device device = add(new Device(dDto), true, false);
										if (device != null) {
											changeEventArgs.getChangedItems().add(device);
										} else {
											throw new Exception("Device Repository Update Failed");
										}
									}
									// the registered device is no longer authorized, so easy login is turned off
									if (get(loginSettings.getLoginSetting().getRegisteredDeviceId()) == null) {
										loginSettings.getLoginSetting().setEasyLoginEnabled(false);
										loginSettings.getLoginSetting().setRegisteredDeviceId("");
										loginSettings.getLoginSetting().dontRemindMe();
										loginSettings.getLoginSetting().saveChanges(false, false);
									}
									// The success notice lists every device from the response as a
									// changed item.
									setChanged();
									notifyObservers(changeEventArgs);
								}
							} catch (Exception e) {
								logger.error("Exception in onResponse method: Message is {}", e.getMessage());
								if ("general_expireSession".equals(e.getMessage())) {
									Session.sessionExpiredOccurred(call, this);
								} else {
									setChanged();
									notifyObservers(new ChangeNotifyAvecFailure(e));
								}
							}
						}
					}
				};

				if (Session.getCurrent() != null) {
					// The tag hook runs before the network exchange and sets the running flag that
					// later update calls check.
					call = Session.getCurrent().runGet(cacheControl, RequestFactory.getSearchDeviceRequest(), tag);
					call.enqueue(callback);
				} else {
					logger.debug("Session Is Null, Probably Session Is Expired.");
				}
			}
	}

	private Call call;
	private Call removeCall;
	private HttpCallback callback;
	private HttpCallback removeCallback;

	/**
	 * Marks the fetch callback running and sends observers a UiNotifier carrying SWIPE_REFRESH.
	 */
	private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {
		@Override
		public void beforeNetworkExchange() {
			if(callback != null && !callback.isRunning()){
				logger.debug("beforeNetworkExchange: Swipe Refresh Device List Triggered");
				callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
			}
		}
	};

	/**
	 * Only sets the removal callback's running flag; unlike tag, it sends observers nothing.
	 */
	private ExchangeHttpClientEventHandler removeTag = new ExchangeHttpClientEventHandler() {
		@Override
		public void beforeNetworkExchange() {
			if(removeCallback != null && !removeCallback.isRunning()) {
				logger.debug("Device Removing");
				removeCallback.setRunning(true);
			}
		}
	};

	@Override
	public Device get(String deviceID) {
		if (deviceID != null)
			for (Device device : _List) {
				if(device.getDeviceId().equals(deviceID))
					return device;
			}
		return null;
	}

	/**
	 * Returns the backing list itself, so changes made by a caller change the repository's
	 * contents.
	 */
	public List<Device> getList() {
		return _List;
	}

    @Override
    public String getTableName() {
        return "AuthorizeDevices";
    }

	/**
	 * Sends the removal request with FORCE_NETWORK so it is never answered from cache; while an
	 * earlier removal is marked running, the call just logs.
	 */
	public void removeDevice(final Device removeDevice) throws LoginRequiredException {

			if (removeCallback != null && removeCallback.isRunning()) {
				logger.debug("The Last Removing Device Command Is Still Running");
			} else {
				removeCallback = new HttpCallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);
						if (removeCall.isCanceled()) {
							logger.debug("the request was cancelled before.");
						} else {
							if ("error=sessionExpire".equals(e.getMessage())) {
								Session.sessionExpiredOccurred(removeCall, this);
							} else {
								AuthorizeDeviceRepository.this.setChanged();
								AuthorizeDeviceRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
							}
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						super.onResponse(call, response);
						if(call.isCanceled()){
							logger.debug("The Request Is Canceled Before.");
						}else {
							try {
								ChangeNotifyAvecSuccess<Device> eventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnDelete, ChangeEffectType.CompleteReload);
								Session.getGeneralDto(response);
								// The device is removed from the list and the database before
								// observers are told, and the follow-up update forces a network
								// fetch so the list matches the server.
								remove(removeDevice, true, false);
								eventArgs.getChangedItems().add(removeDevice);
								setChanged();
								notifyObservers(eventArgs);
								update(CacheControl.FORCE_NETWORK);
							} catch (Exception e) {
								if ("general_expireSession".equals(e.getMessage())) {
									Session.sessionExpiredOccurred(removeCall, this);
								} else {
									// When the server reports the device id as invalid, observers
									// still get a delete notice with no changed items and the list
									// is fetched again; a LoginRequiredException from that fetch
									// is dropped.
									if (ErrorHandler.getInvalidDeviceId().equals(e.getMessage())) {
										try {
											setChanged();
											notifyObservers(new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnDelete, ChangeEffectType.CompleteReload));
											update(CacheControl.FORCE_NETWORK);
										} catch (LoginRequiredException e1) {
											// nothing to do if login is required
										}
									} else {
										setChanged();
										notifyObservers(new ChangeNotifyAvecFailure(e));
									}
								}
							}
						}
					}

				};
				if (Session.getCurrent() != null) {
					removeCall = Session.getCurrent().runGet(CacheControl.FORCE_NETWORK, RequestFactory.getRemoveDeviceRequest(removeDevice.getDeviceId()), removeTag);
					removeCall.enqueue(removeCallback);
				} else {
					logger.debug("Session is null, probably session has expired.");
				}
			}
	}

	/**
	 * Exposes the current fetch callback, which stays null until the first update starts a
	 * request.
	 */
	public HttpCallback getCallback() {
		return callback;
	}

}
