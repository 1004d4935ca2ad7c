/*
 * Holds the cached tree of payment services and refreshes it from the server. update starts an
 * asynchronous GET through the current session and refuses to start another while one is marked
 * running. Before the network exchange, the tag handler marks the callback running and asks
 * observers to show a swipe refresh. A network response empties the element, profile and service
 * repositories and rebuilds them depth first from the returned DTO tree, then observers get a
 * success notice. Failures and session expiry take separate paths, and every outcome reaches
 * observers through setChanged and notifyObservers on this instance.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.InputParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentDetailDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentServiceDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentServicesDto;

import java.io.IOException;
import java.util.ArrayList;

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
import net.gartavex.exchange.core.Respond;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PaymentServiceRepository extends Repository<PaymentService> {
    private static final Logger logger = LoggerFactory.getLogger(PaymentServiceRepository.class);

    /**
     * Loads every stored service row on first access; a null cursor leaves the list empty.
     */
    private PaymentServiceRepository() {
        _List = new ArrayList<>();
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(), new PaymentService().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext())
                _List.add(new PaymentService(reader));
            reader.close();
        }
    }

    private static PaymentServiceRepository _Current;

    public static PaymentServiceRepository getCurrent() {
        if (_Current == null) _Current = new PaymentServiceRepository();
        return _Current;
    }

    @Override
    public String getTableName() {
        return "paymentservices";
    }

    public ArrayList<PaymentService> getRootServices() {
        ArrayList<PaymentService> paymentServices = new ArrayList<>();

        // A service with no resolvable parent counts as a root, including the children of a
        // skipped local root, whose parent was never set.
        for (PaymentService ps : _List)
            if (ps.getParent() == null)
                paymentServices.add(ps);

        return paymentServices;
    }

    private Call call;
    private HttpCallback callback = new HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);

            // A cancelled call is dropped after the base handling, so no observer hears about it.
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }

            // Only the exact message "error=sessionExpire" goes to the session, which receives
            // both the call and this callback; any other I/O failure becomes a failure notice.
            if ("error=sessionExpire".equals(e.getMessage()))
                Session.sessionExpiredOccurred(call, this);
            else {
                PaymentServiceRepository.this.setChanged();
                PaymentServiceRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            super.onResponse(call, response);

            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }

            try {
                logger.debug("onResponse: response is from {}", response.networkResponse() != null ? "network" : "cache");
                // A response without a network part came from the HTTP cache; then nothing is
                // rebuilt, the stored lists stay as they are, and observers still get the same
                // success notice.
                boolean isFromNetwork = response.networkResponse() != null;

                GeneralDto generalDto = Session.getGeneralDto(response);
                ChangeNotifyAvecSuccess<PaymentService> eventArgs = new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert);

                if (isFromNetwork) {
                    //when fetching payment Services from network , all stored payment stuff must be thrown away to avoid duplicates
                    PaymentElementRepository.getCurrent().clear();
                    PaymentProfileRepository.getCurrent().clear();
                    PaymentServiceRepository.getCurrent().clear();
                    PaymentServiceRepository.getCurrent().setUpdated();


                    Respond respond = new Respond(generalDto);

                    // The cast expects a PaymentServicesDto; any other data object throws
                    // ClassCastException, which the catch below reports as a failure.
                    PaymentServicesDto paymentServicesDto = (PaymentServicesDto) respond.getDataObject();//explore network response

                    PaymentServiceDto[] paymentServices = paymentServicesDto.getPaymentServices();//payment service root

                    for (PaymentServiceDto paymentService : paymentServices) {
                        //add root payment service to persistent storage
                        PaymentServiceRepository.this.persist(paymentService);
                    }

                }
                PaymentServiceRepository.this.setChanged();
                PaymentServiceRepository.this.notifyObservers(eventArgs);
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                // Inside the response path the session-expiry marker is "general_expireSession", a
                // different string from the one checked in onFailure.
                if ("general_expireSession".equals(e.getMessage()))
                    Session.sessionExpiredOccurred(call, this);
                else {
                    PaymentServiceRepository.this.setChanged();
                    PaymentServiceRepository.this.notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }
        }

    };

    private ExchangeHttpClientEventHandler tag =
            new ExchangeHttpClientEventHandler() {
                //triggers swipe refresh animation before the network exchange
                @Override
                public void beforeNetworkExchange() {
                    // The isRunning check makes the swipe-refresh notice fire at most once per
                    // running request; the flag set here is what makes update refuse new requests.
                    if (callback != null && !callback.isRunning()) {
                        logger.debug("beforeNetworkExchange: swipe refresh triggered");
                        callback.setRunning(true);
                        PaymentServiceRepository.this.setChanged();
                        PaymentServiceRepository.this.notifyObservers(new UiNotifier("SWIPE_REFRESH"));
                    }
                }

            };

    public void update(CacheControl cacheControl) throws LoginRequiredException {
        logger.debug("payment services update requested");

        // Returns without queuing while a previous request is still marked running, so repeated
        // refreshes do not stack requests.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last payment services request is still Executing.");
            return;
        }
        // With no session the request is dropped with only a log line, and observers get no
        // notice.
        if (Session.getCurrent() != null) {
            call = Session.getCurrent().runGet(cacheControl, RequestFactory.getPaymentServiceListRequest(), tag);
            call.enqueue(callback);
        } else {
            logger.debug("Session is null, probably session has expired.");
        }
    }

    public HttpCallback getCallback() {
        return callback;
    }

    /*
    * in each payment service, if payment service has any payment details it must be persisted;
    * payment details has some details about specific payment, but services is main payment service.
    * */
    private void persist(PaymentServiceDto paymentServiceDto) {
        // A matching local root is not stored, but its payments and children are still persisted
        // with a null service, so they become root profiles and root services.
        PaymentService paymentService;
        //have a test to avoid local temporarily root service
        if (!isTempRootPaymentService(paymentServiceDto))
            paymentService = PaymentServiceRepository.this.add(new PaymentService(paymentServiceDto, null));
        else paymentService = null;

        persist(paymentServiceDto, paymentService);
    }

    /*
       * a payment service may have payments, child payment services, both or neither;
       * payments are stored with their input parameters and children are persisted recursively.
       * */
    private void persist(PaymentServiceDto paymentServiceDto, PaymentService paymentService) {
        // store new payment profiles and their dependencies
        if (paymentServiceDto.getPayments() != null) {
            PaymentDetailDto[] paymentDetails = paymentServiceDto.getPayments();

            for (PaymentDetailDto paymentDetailDto : paymentDetails) {
                // Each profile links to the service just added, or to null, and its input
                // parameters become elements linked to that profile.
                PaymentProfile paymentProfile = PaymentProfileRepository.getCurrent().add(new PaymentProfile(paymentDetailDto, paymentService));

                if (paymentDetailDto.getInputParameters() != null) {
                    InputParametersDto[] inputParameters = paymentDetailDto.getInputParameters();

                    for (InputParametersDto inputParamsDto : inputParameters) {
                        PaymentElementRepository.getCurrent().add(new PaymentElement(inputParamsDto, paymentProfile));
                    }
                }
            }
        }
        // loop through child payment services
        if (paymentServiceDto.getChildGroups() != null) {
            PaymentServiceDto[] children = paymentServiceDto.getChildGroups();

            for (PaymentServiceDto child : children) {
                // Order per node is its payments first, then each child added and then recursed
                // into. Example: root A holding payment P and child B stores A, then P under A,
                // then B under A, then B's own contents linked to the stored B returned by add.
                PaymentService paymentServiceCreatedFromChild = PaymentServiceRepository.this.add(new PaymentService(child, paymentService));
                persist(child, paymentServiceCreatedFromChild);
            }
        }
    }

    private boolean isTempRootPaymentService(PaymentServiceDto paymentServiceDto) {
        // Both the id and the foreign title must match, each compared without regard to case.
        return paymentServiceDto.getId().equalsIgnoreCase("13961396") && paymentServiceDto.getForeignTitle().equalsIgnoreCase("Payment Services");
    }

    @Override
    public void clean() {
        // Dropping the shared instance makes the next getCurrent reload services from the
        // database.
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }
}
