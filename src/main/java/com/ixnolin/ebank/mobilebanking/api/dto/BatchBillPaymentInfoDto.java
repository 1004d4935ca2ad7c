package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * Element type of BatchBillPaymentRequestDto's bill array. No caller builds or reads one, so it
 * holds no fields.
 */
public class BatchBillPaymentInfoDto {
}
