/*
 * Manages one process-wide banking session: it opens the session anonymously or with credentials,
 * holds its id and user details, and runs queued request tasks one at a time over an
 * ExchangeClient. Each open overload sends one request asynchronously. When the reply arrives it
 * is decrypted, its first byte is skipped and a GeneralDto is deserialized; the singleton is then
 * filled and the open flag set before every registered SessionEventHandler is told. Later requests
 * go through runExchangeTaskAsync into a queue that BackgroundWorker drains, and
 * RequestClientEventHandler pops the head task on each reply and routes the result to that task's
 * subscriber. Shut clears the handlers and, when asked, every cached store and the singleton.
 */
package net.gartavex.exchange;

import android.os.Handler;
import android.os.Looper;

import com.ixnolin.ebank.mobilebanking.api.dto.ErrorDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoginDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SessionDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.ebank.mobilebanking.api.serialize.ArraySerialClassFinder;
import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;
import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.core.Respond;
import net.gartavex.exchange.interop.cryptography.Cryptographer;
import net.gartavex.objectmodel.AchReportRepository;
import net.gartavex.objectmodel.AtmRepository;
import net.gartavex.objectmodel.AuthenticationInfo;
import net.gartavex.objectmodel.AuthenticationType;
import net.gartavex.objectmodel.BillPaymentRepository;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.BranchRepository;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardStatementRepository;
import net.gartavex.objectmodel.ChequeBookRepository;
import net.gartavex.objectmodel.ChequeRepository;
import net.gartavex.objectmodel.ContactInfoRepository;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactStatistics;
import net.gartavex.objectmodel.CurrencyRateRepository;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DepositStatementRepository;
import net.gartavex.objectmodel.FilteredContacts;
import net.gartavex.objectmodel.IbanRepository;
import net.gartavex.objectmodel.IncomingEventRepository;
import net.gartavex.objectmodel.InterestPlanRepository;
import net.gartavex.objectmodel.LoanPlanRepository;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.LoginSettingRepository;
import net.gartavex.objectmodel.PaymentElementRepository;
import net.gartavex.objectmodel.PaymentProfileRepository;
import net.gartavex.objectmodel.PaymentServiceRepository;
import net.gartavex.objectmodel.PeriodicRepository;
import net.gartavex.objectmodel.ReceiptDestinationParameterRepository;
import net.gartavex.objectmodel.ReceiptDestinationRepository;
import net.gartavex.objectmodel.ReceiptOperationalParameterRepository;
import net.gartavex.objectmodel.ReceiptOrderedParameterRepository;
import net.gartavex.objectmodel.ReceiptRepository;
import net.gartavex.objectmodel.ShopingElementRepository;
import net.gartavex.objectmodel.ShopingProfileRepository;
import net.gartavex.objectmodel.TopupChargesRepository;
import net.gartavex.objectmodel.TopupOperatorPrefixRepository;
import net.gartavex.objectmodel.TopupOperatorRepository;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Session {

	private static final Logger logger = LoggerFactory.getLogger(Session.class);
	/**
	 * Monitor that Shut(true) notifies after dropping the singleton, so a thread waiting on
	 * getSessionLock can wake once the session is gone.
	 */
	private static Object sessionLock = new Object();
	/**
	 * Kept as the strings "true" or "false"; only a successful credential login changes these two
	 * values, and the getters return them unchanged.
	 */
	private static String forceChangePassword = "false";
	private static String forceChangeUsername = "false";

	/**
	 * The anonymous open sets NoLogin and the credential open sets UserPasswordLogin; a fresh
	 * instance starts as UserPasswordLogin until a reply assigns it.
	 */
	public enum SessionType {

		UserPasswordLogin, NoLogin,
	}

	/**
	 * Set true only inside reply callbacks, after the singleton is filled, and false by Shut; both
	 * open overloads do nothing while it is true.
	 */
	private static boolean _isOpen;
	private static String _serverUrl;
	private static Session _current;
	private static Hashtable<String, String> _applicationInfo;
	/**
	 * Shared by every callback in this class and created lazily by the open overloads; the other
	 * methods that read or change it expect an open call to have created it first.
	 */
	private static ArrayList<SessionEventHandler> _sessionEventHandlers;
	private SessionType sessionType = SessionType.UserPasswordLogin;
	/**
	 * FIFO of pending tasks whose head is the task with a request in flight; only
	 * RequestClientEventHandler removes entries, one per reply or error.
	 */
	private Queue<ExchangeTask> _exchangeTasks = null;
	private String _SessionId, _persianNameOfUsername, _foreignNameOfUsername;
	private Date _LastSignInAt;
	private BackgroundWorker _worker = null;
	private ExchangeClient _exchangeClient = null;
	private boolean userAndDeviceRelated;

	private Session() {

	}

	/**
	 * Lazily creates the singleton with double-checked locking on the class. Only reply callbacks
	 * call it, so getCurrent returns null until the first successful open and again after
	 * Shut(true).
	 */
	private static Session getInstance() {
		if (_current == null) {
			synchronized (Session.class) {
				if (_current == null) {
					_current = new Session();
				}
			}
		}
		return _current;
	}

	public static Session getCurrent() {
		return _current;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public static boolean isOpen() {
		return _isOpen;
	}

	/**
	 * Registers ehandler only once, even if it is passed again, then sends the session request and
	 * returns before any reply. The outcome reaches callers only through handler callbacks. A call
	 * made while a session is open is ignored entirely, including its handler.
	 */
	public synchronized static void open(final String serverUrl, final SessionEventHandler ehandler, final Hashtable<String, String> applicationInfo) throws Exception {
		if (!_isOpen) {
			_serverUrl = serverUrl;
			_applicationInfo = applicationInfo;
			if (_sessionEventHandlers == null) {
				_sessionEventHandlers = new ArrayList<SessionEventHandler>();
			}
			if (!_sessionEventHandlers.contains(ehandler)) {
				_sessionEventHandlers.add(ehandler);
			}
			ExchangeClient exchangeClient = new ExchangeClient(_serverUrl, new ExchangeClientEventHandler() {

				@Override
				public void onExchangeCompleted(Object sender, ExchangeCompletedEventArgs e) {
					logger.debug("Received response for session service");
					String data = e.getRespond().toString();
					// The expiry reply arrives as this literal plain text, so it is checked before
					// decryption; every other reply is treated as encrypted.
					if (data.equals("error=sessionExpire")) {
						logger.debug("response for session service is EXPIRE_SESSION_ERROR");
						for (SessionEventHandler handler : _sessionEventHandlers) {
							if (handler != null)
								handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new Exception("error=sessionExpire")));
						}
					} else {
						try {
							DataContext dataContext = DataContext.getCurrent();
							byte[] bytes = Cryptographer.getInstance(dataContext.getContext()).decryptSymmetric(data);

							ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
							DataInputStream dis = new DataInputStream(bais);

							// The first decrypted byte is read and dropped before deserializing;
							// every reply parser in this class does the same skip.
							dis.readByte();

							logger.debug("Successful decryption session service response");

							GeneralDto gto = (GeneralDto) Serializer.deserialize(dis, new ArraySerialClassFinder());
							if (gto.getSuccess() == true) {
								logger.debug("Successful response for session service");
								// A successful session reply must be a SessionDto. Another
								// subclass throws ClassCastException, which the catch below only
								// logs, without calling any handler.
								SessionDto sessionDto = (SessionDto) gto;
								Session session = Session.getInstance();
								session.setLastSignInAt(sessionDto.getLastLoginTime());
								session.setSessionId(sessionDto.getSessionId());
								session.sessionType = SessionType.NoLogin;
								// The flag is set after the session fields are filled, so the
								// handlers notified next see a complete session.
								_isOpen = true;
								for (SessionEventHandler handler : _sessionEventHandlers) {
									if (handler != null) {
										logger.debug(handler.getClass().getName());
										handler.onSessionOpenSuccess(new SessionOpenSuccessEventArgs());
									}
								}
							} else {

								for (SessionEventHandler handler : _sessionEventHandlers) {
									if (handler != null)
										handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new Exception(gto.getErrorCode())));
								}

							}
						} catch (Throwable t) {
							logger.error("fatal:", t);
						}
					}
				}

				@Override
				public void onExchangeException(Object sender, ExchangeExceptionEventArgs e) {

					// Transport failures reach every handler as onSessionOpenFailure and carry the
					// original error.
					logger.debug(e.getError().toString());
					for (SessionEventHandler handler : _sessionEventHandlers) {
						if (handler != null)
							handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(e.getError()));
					}
				}
			}, _applicationInfo);

			exchangeClient.processAsync(RequestFactory.getSessionRequest());

		}
	}

	/**
	 * Same registration and ignore-while-open rules as the anonymous overload. The three password
	 * and OTP kinds are also stored as the parent authentication type in the login settings.
	 * DEVICE_SPECIFICATION is not stored there, and any other string leaves the type unset.
	 */
	public synchronized static void open(final String serverUrl, final String username, final String password, final String authenticationType, final SessionEventHandler ehandler,
			final Hashtable<String, String> applicationInfo, final String deviceId) throws Exception {
		if (!_isOpen) {
			_serverUrl = serverUrl;
			_applicationInfo = applicationInfo;

			if (_sessionEventHandlers == null) {
				_sessionEventHandlers = new ArrayList<SessionEventHandler>();
			}
			if (!_sessionEventHandlers.contains(ehandler)) {
				_sessionEventHandlers.add(ehandler);
			}

			final AuthenticationInfo ai = new AuthenticationInfo();
			ai.setUsername(username);
			ai.setPassword(password);
			// authenticationType must be non-null, and the comparison is case-sensitive, so
			// "otpcounter" matches no branch.
			if (authenticationType.equals("UsernamePassword")) {
				ai.setAuthenticationType(AuthenticationType.UsernamePassword);
				LoginSettingRepository.getCurrent().getLoginSetting().setParentAuthenticationType(AuthenticationType.UsernamePassword);
			} else if (authenticationType.equals("OTPCOUNTER")) {
				ai.setAuthenticationType(AuthenticationType.OTPCOUNTER);
				LoginSettingRepository.getCurrent().getLoginSetting().setParentAuthenticationType(AuthenticationType.OTPCOUNTER);
			} else if (authenticationType.equals("OTPPINCOUNTER")) {
				ai.setAuthenticationType(AuthenticationType.OTPPINCOUNTER);
				LoginSettingRepository.getCurrent().getLoginSetting().setParentAuthenticationType(AuthenticationType.OTPPINCOUNTER);
			} else if (authenticationType.equals("DEVICE_SPECIFICATION")) {
				ai.setAuthenticationType(AuthenticationType.DEVICE_SPECIFICATION);
			}

			ExchangeClient exchangeClient = new ExchangeClient(_serverUrl, new ExchangeClientEventHandler() {

				@Override
				public void onExchangeCompleted(Object sender, ExchangeCompletedEventArgs e) {
					String data = e.getRespond().toString();

					if (data.equals("error=sessionExpire")) {
						for (SessionEventHandler handler : _sessionEventHandlers) {
							if (handler != null)
								handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new Exception("error=sessionExpire")));
						}
					} else {
						try {
							DataContext dataContext = DataContext.getCurrent();
							byte[] bytes = Cryptographer.getInstance(dataContext.getContext()).decryptSymmetric(data);

							ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
							DataInputStream dis = new DataInputStream(bais);

							dis.readByte();

							GeneralDto gto = (GeneralDto) Serializer.deserialize(dis, new ArraySerialClassFinder());
							if (gto.getSuccess() == true) {
								// A successful login reply must be a LoginDto; it supplies the
								// session id, last login time, both name forms and the
								// device-relation flag.
								LoginDto loginDto = (LoginDto) gto;
								logger.debug("login response: '{}'", loginDto.getClass().getSimpleName());
								Session session = Session.getInstance();
								session.setSessionId(loginDto.getSessionId());
								session.setLastSignInAt(loginDto.getLastLoginTime());
								session.setPersianNameOfUsername(loginDto.getPersianName());
								session.setForeignNameOfUsername(loginDto.getForeignName());
								session.sessionType = SessionType.UserPasswordLogin;
								session.userAndDeviceRelated = loginDto.isUserAndDeviceRelated();
								_isOpen = true;

								// Example: 0 days left before the password expires forces a change
								// even when the first-login flag is false, while 5 days with the
								// flag false gives "false".
								if (loginDto.getForceChangePasswordInFirstLogin() || loginDto.getRemainingDaysToExpirePassword() == 0)
									forceChangePassword = "true";
								else
									forceChangePassword = "false";

								if (loginDto.getForceChangeUserNameInFirstLogin())
									forceChangeUsername = "true";
								else
									forceChangeUsername = "false";
								for (SessionEventHandler handler : _sessionEventHandlers) {
									if (handler != null)
										handler.onSessionOpenSuccess(new SessionOpenSuccessEventArgs());
								}

							} else {
								for (SessionEventHandler handler : _sessionEventHandlers) {
									if (handler != null) {
										// Failure replies must be ErrorDto. Code "E1" with reason
										// "R" is reported as "E1__R"; a null or empty reason
										// leaves just "E1".
										ErrorDto error = (ErrorDto) gto;
										String errorCode = (error.getErrorReason() == null || error.getErrorReason().isEmpty()) ? gto.getErrorCode() : error.getErrorCode() + "__"
												+ error.getErrorReason();
										// The OTP check uses the raw error code, not the combined
										// one, so a reason suffix does not change the outcome. An
										// OTP login failing the general authenticate check is
										// reported under the fixed code "otpException" with the
										// error parameters.
										if (isOtpAsync(gto.getErrorCode(), ai)) {
											handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new ExchangeTaskFailedException("otpException", error.getErrorParam())));
										} else {
											handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new ExchangeTaskFailedException(errorCode, error.getErrorParam())));
										}
									}
								}
							}
						} catch (Throwable t) {
							logger.error("Login request onExchangeCompleted, but fatal error occurred:", t);
						}
					}

				}

				@Override
				public void onExchangeException(Object sender, ExchangeExceptionEventArgs e) {
					logger.error("Login request onExchangeException:", e.getError());
					for (SessionEventHandler handler : _sessionEventHandlers) {
						if (handler != null) {
							// Here the exception message is compared as the error code. The OTP
							// case is then reported as a plain Exception, not as
							// ExchangeTaskFailedException.
							if (isOtpAsync(e.getError().getMessage(), ai)) {
								handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(new Exception("otpException")));
							} else {
								handler.onSessionOpenFailure(new SessionOpenFailureEventArgs(e.getError()));
							}
						}
					}
				}
			}, _applicationInfo);

			exchangeClient.processAsync(RequestFactory.getLoginRequest(ai, deviceId));
		}
	}

	public static String getForceChangePassword() {
		return forceChangePassword;
	}

	public static String getForceChangeUsername() {
		return forceChangeUsername;
	}

	/**
	 * Handlers are cleared even when closeNeeded is false, so a later open must register them
	 * again. With closeNeeded, every store is emptied, the singleton is dropped and one waiter on
	 * the session lock is woken. The open flag is reset last, which lets a new open proceed.
	 */
	public static void Shut(boolean closeNeeded) {
		logger.debug("shut is called!");
		if (_sessionEventHandlers != null)
			logger.debug("eventHandler length: '{}'", _sessionEventHandlers.size());
		if (_sessionEventHandlers != null) {
			_sessionEventHandlers.clear();
		}
		if (closeNeeded) {
			cleanAll();
			// The singleton is cleared while holding the session lock because notify requires
			// owning that monitor; the inner class lock is the same one getInstance uses.
			synchronized (getSessionLock()) {
				synchronized (Session.class) {
					_current = null;
				}
				getSessionLock().notify();
			}
		}
		_isOpen = false;
	}

	public static void Shut() {
		Shut(true);
	}

	/**
	 * Unlike open, this does not check for duplicates, so a handler added twice receives each
	 * callback twice.
	 */
	public void addEventHandler(SessionEventHandler value) {
		_sessionEventHandlers.add(value);
	}

	public void removeEventHandler(SessionEventHandler value) {
		_sessionEventHandlers.remove(value);
	}

	public static Object getSessionLock() {
		return sessionLock;
	}

	public String getSessionId() {
		return _SessionId;
	}

	private void setSessionId(String value) {
		_SessionId = value;
	}

	public Date getLastSignInAt() {
		return _LastSignInAt;
	}

	private void setLastSignInAt(Date value) {
		_LastSignInAt = value;
	}

	public String getPersianNameOfUsername() {
		return _persianNameOfUsername;
	}

	public void setPersianNameOfUsername(String persianNameOfUsername) {
		this._persianNameOfUsername = persianNameOfUsername;
	}

	public String getForeignNameOfUsername() {
		return _foreignNameOfUsername;
	}

	public void setForeignNameOfUsername(String foreignNameOfUsername) {
		this._foreignNameOfUsername = foreignNameOfUsername;
	}

	/**
	 * The text before the first space of the serialized request is taken as the sequence id. It is
	 * moved into a SequenceId header, and the word "SequenceId" replaces it in the query. Example:
	 * "42 op=x" gives header 42 and query "SequenceId op=x". A request text without a space makes
	 * substring throw. The Call is returned without being run, and pay is attached as the request
	 * tag.
	 */
	public Call runGet(CacheControl cachePolicy, Request request, Object pay) {
		String requestAsString = request.serialize();
		String sequeceId = requestAsString.substring(0, requestAsString.indexOf(" "));
		requestAsString = requestAsString.replaceFirst(sequeceId, "SequenceId");
		// The base URL is the one given to the most recent open call.
		HttpUrl url = HttpUrl.parse(_serverUrl).newBuilder().query(requestAsString).build();
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).addHeader("SequenceId", sequeceId).tag(pay);
		okhttp3.Request httpRequest;
		if (cachePolicy != null) {
			httpRequest = builder.cacheControl(cachePolicy).build();
		} else {
			httpRequest = builder.build();
		}
		return HttpClient.getHttpClient().newCall(httpRequest);
	}

	/**
	 * Null tasks are ignored. The first call creates the queue, the worker and one ExchangeClient
	 * bound to the current server URL and application info; later calls reuse them. runWorkerAsync
	 * starts a thread only when the worker is not already busy.
	 */
	public synchronized void runExchangeTaskAsync(ExchangeTask et) {
		if (et != null) {
			if (_exchangeTasks == null) {
				_exchangeTasks = new ConcurrentLinkedQueue<ExchangeTask>();
			}
			_exchangeTasks.add(et);

			if (_worker == null) {
				_worker = new BackgroundWorker();
				RequestClientEventHandler requestClientEventHandler = new RequestClientEventHandler();
				_exchangeClient = new ExchangeClient(_serverUrl, requestClientEventHandler, _applicationInfo);
			}
			_worker.runWorkerAsync();
		}
	}

	/**
	 * Reads and closes the whole body, skips the first byte and deserializes it without
	 * decrypting, unlike the callback parsers. Successful DTOs are returned. Failures throw
	 * ExchangeTaskFailedException using the same code__reason rule as the login path.
	 */
	public static GeneralDto getGeneralDto(Response response) throws IOException {
		byte[] ret = response.body().bytes();
		response.body().close();
		logger.debug("bytes length: {}", ret.length);
		ByteArrayInputStream bais = new ByteArrayInputStream(ret);
		DataInputStream dis = new DataInputStream(bais);
		dis.readByte();
		GeneralDto gto = (GeneralDto) Serializer.deserialize(dis, new ArraySerialClassFinder());
		if (gto.getSuccess()) {
			return gto;
		} else {
			logger.debug("GeneralDto getSuccess is false.\n'{}'", gto.getClass().getSimpleName());
			ErrorDto error = (ErrorDto) gto;
			String errorCode = (error.getErrorReason() == null || error.getErrorReason().isEmpty()) ? gto.getErrorCode() : error.getErrorCode() + "__" + error.getErrorReason();
			throw new ExchangeTaskFailedException(errorCode, error.getErrorParam());
		}
	}

	/**
	 * Off the main thread it reposts itself at the front of the main queue and returns at once. A
	 * retry listener, which re-runs the call through HttpClient.reTryCall, is built only when both
	 * call and callback are given; otherwise handlers receive null.
	 */
	public static void sessionExpiredOccurred(final Call call, final Callback callback) {
		// handlers are notified on the main thread
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					sessionExpiredOccurred(call, callback);
				}
			});
		} else {
			SessionEventHandler.SessionRetryListener listener = null;
			if (call != null && callback != null) {
				listener = new SessionEventHandler.SessionRetryListener() {

					@Override
					public void onSessionRetrySuccess() {
						HttpClient.reTryCall(call, callback);
					}
				};
			}
			for (SessionEventHandler handler : _sessionEventHandlers) {
				if (handler != null)
					handler.onSessionExpired(listener);
			}
		}
	}

	/**
	 * Same main-thread rule as the Call overload, but the caller's listener is passed to each
	 * handler unchanged.
	 */
	public static void sessionExpiredOccurred(final SessionEventHandler.SessionRetryListener listener) {
		// handlers are notified on the main thread
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					sessionExpiredOccurred(listener);
				}
			});
		} else {
			for (SessionEventHandler handler : _sessionEventHandlers) {
				if (handler != null)
					handler.onSessionExpired(listener);
			}
		}
	}

	/**
	 * The error code is compared first, so the authentication type is read only when the code
	 * matches the general authenticate-check failure. The result is true only for OTPCOUNTER or
	 * OTPPINCOUNTER logins.
	 */
	private static boolean isOtpAsync(String errorMessage, AuthenticationInfo ai) {
		return errorMessage.equals(ErrorHandler.getGeneralAuthenticateCheckFailed()) && (ai.getAuthenticationType().equals(AuthenticationType.OTPCOUNTER) || ai.getAuthenticationType().equals(
				AuthenticationType.OTPPINCOUNTER));
	}

	/**
	 * Calls cleanCurrent, clear or clearCurrent on each object-model store and on the Registry;
	 * Shut(true) runs it before dropping the singleton.
	 */
	private static void cleanAll() {
		IncomingEventRepository.cleanCurrent();
		AchReportRepository.cleanCurrent();
		BillPaymentRepository.cleanCurrent();
		BranchInfoRepository.cleanCurrent();
		CardRepository.cleanCurrent();
		ChequeBookRepository.cleanCurrent();
		ChequeRepository.cleanCurrent();
		CurrencyRateRepository.cleanCurrent();
		InterestPlanRepository.cleanCurrent();
		LoanPlanRepository.cleanCurrent();
		LoanRepository.cleanCurrent();
		PaymentElementRepository.cleanCurrent();
		PaymentProfileRepository.cleanCurrent();
		PaymentServiceRepository.cleanCurrent();
		PeriodicRepository.cleanCurrent();
		ShopingElementRepository.cleanCurrent();
		ShopingProfileRepository.cleanCurrent();
		DepositStatementRepository.cleanCurrent();
		CardStatementRepository.cleanCurrent();
		IbanRepository.cleanCurrent();
		ReceiptRepository.cleanCurrent();
		ReceiptDestinationRepository.cleanCurrent();
		ReceiptOrderedParameterRepository.cleanCurrent();
		ReceiptDestinationParameterRepository.cleanCurrent();
		TopupOperatorRepository.cleanCurrent();
		TopupChargesRepository.cleanCurrent();
		TopupOperatorPrefixRepository.cleanCurrent();
		DepositRepository.cleanCurrent();
		CurrencyRepository.cleanCurrent();
		Registry.cleanCurrent();
		ContactInfoRepository.cleanCurrent();
		ContactRepository.cleanCurrent();
		BranchRepository.cleanCurrent();
		AtmRepository.cleanCurrent();
		ContactStatistics.clear();
		FilteredContacts.clearCurrent();
		ReceiptOperationalParameterRepository.cleanCurrent();
	}

	/**
	 * Drains the task queue on a thread of its own. Each pass sends the head task's request
	 * whenever the client is idle. The head stays queued until the completion handler removes it,
	 * so the loop ends only after every queued task has been answered.
	 */
	private class BackgroundWorker implements Runnable {

		private volatile boolean _isBusy;

		public void runWorkerAsync() {
			if (!_isBusy) {
				_isBusy = true;
				Thread t = new Thread(this);
				t.start();
			}
		}

		@Override
		public void run() {
			// The busy flag is already set by runWorkerAsync before the thread starts, so two quick
			// calls start only one thread.
			try {
				// Checks isRunning repeatedly until the queue becomes empty.
				while (!_exchangeTasks.isEmpty()) {
					if (!_exchangeClient.isRunning()) {
						// connect to server
						try {
							// peek, not poll: removal is left to RequestClientEventHandler so the
							// task stays at the head until its reply is matched to it.
							Request request = _exchangeTasks.peek().getRequest();
							logger.debug("Request sent to server.");
							_exchangeClient.processAsync(request);
						} catch (Throwable t) {
							logger.error("fatal error occurred in BackgroundWorker while exchange client is running:", t);
						}
					}
				}
			} catch (Throwable t) {
				logger.error("fatal error occurred in BackgroundWorker:", t);
			}
			// Clearing the flag lets the next runExchangeTaskAsync start a fresh thread.
			_isBusy = false;
		}
	}

	/**
	 * Handles every reply for the queued client. Each reply or error removes exactly one task from
	 * the head, which relies on only one request being in flight at a time.
	 */
	private class RequestClientEventHandler implements ExchangeClientEventHandler {

		@Override
		public void onExchangeCompleted(Object sender, ExchangeCompletedEventArgs e) {
			String data = e.getRespond().toString();
			// The task is taken before parsing, so it leaves the queue even when parsing fails;
			// remove throws NoSuchElementException on an empty queue.
			final ExchangeTask exchangeTask = _exchangeTasks.remove();

			// On the plain-text expiry reply the task is not failed. Each handler gets a listener
			// that queues a renewed copy through reNew once the session is retried.
			if (data.equals("error=sessionExpire")) {
				logger.debug("Session expired!");
				for (SessionEventHandler handler : _sessionEventHandlers) {
					if (handler != null)

						handler.onSessionExpired(new SessionEventHandler.SessionRetryListener() {

							@Override
							public void onSessionRetrySuccess() {
								runExchangeTaskAsync(exchangeTask.reNew());
							}
						});
				}
			} else {
				try {
					DataContext dataContext = DataContext.getCurrent();
					byte[] bytes = Cryptographer.getInstance(dataContext.getContext()).decryptSymmetric(data);
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					DataInputStream dis = new DataInputStream(bais);
					dis.readByte();
					GeneralDto gto = (GeneralDto) Serializer.deserialize(dis, new ArraySerialClassFinder());
					if (gto.getSuccess()) {
						logger.debug("GeneralDto getSuccess is true.\n'{}'", gto.getClass().getSimpleName());
						ExchangeSubscriber exchangeSubscriber = exchangeTask.getSubscriber();
						// The subscriber receives the request paired with the deserialized DTO
						// wrapped in a Respond.
						ExchangeTaskAvecSuccess ets = new ExchangeTaskAvecSuccess(e.getRequest(), new Respond(gto));
						exchangeSubscriber.exchangedAvecSuccess(ets);
					} else {
						logger.debug("GeneralDto getSuccess is false.\n'{}'", gto.getClass().getSimpleName());
						ErrorDto error = (ErrorDto) gto;
						String errorCode = (error.getErrorReason() == null || error.getErrorReason().isEmpty()) ? gto.getErrorCode() : error.getErrorCode() + "__" + error.getErrorReason();
						// An encrypted reply carrying the general expire-session code is handled
						// like the plain-text expiry, but through sessionExpiredOccurred, so
						// handlers run on the main thread.
						if ((gto.getErrorCode()).equals(ErrorHandler.getGeneralExpireSession())) {
							sessionExpiredOccurred(new SessionEventHandler.SessionRetryListener() {

								@Override
								public void onSessionRetrySuccess() {
									runExchangeTaskAsync(exchangeTask.reNew());
								}
							});
						} else {
							exchangeTask.getSubscriber().exchangedAvecFailure(
									new ExchangeTaskAvecFailure(e.getRequest(), new ExchangeTaskFailedException(errorCode, error.getErrorParam())));
						}
					}
				} catch (Throwable t) {
					// Any parse or subscriber exception reaches the subscriber as a plain
					// Exception holding only the message; the original is only logged.
					exchangeTask.getSubscriber().exchangedAvecFailure(new ExchangeTaskAvecFailure(e.getRequest(), new Exception(t.getMessage())));
					logger.error("RequestClientEventHandler onExchangeCompleted, but fatal error occurred:", t);
				}
			}
		}

		@Override
		public void onExchangeException(Object sender, ExchangeExceptionEventArgs e) {
			logger.debug("RequestClientEventHandler onExchangeException:", e.getError());
			// Transport errors fail the head task with the original error; no retry is attempted.
			_exchangeTasks.remove().getSubscriber().exchangedAvecFailure(new ExchangeTaskAvecFailure(e.getRequest(), e.getError()));
		}
	}

	/**
	 * Assigned only by a successful credential login; an anonymous session keeps the prior value,
	 * which is false on a new instance.
	 */
	public boolean isUserAndDeviceRelated() {
		return userAndDeviceRelated;
	}
}
