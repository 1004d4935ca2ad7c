/*
 * Round-trip tests: each builds a reply DTO tree, passes it through overTheWire and checks the
 * copy field by field. Together they show which values come back exact, such as dates to the
 * millisecond, long decimal strings, doubles and non-ASCII text. They also show how unset fields
 * return: receipt strings as empty strings, and the receipt's ordered value and a loan's status as
 * null.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

import com.ixnolin.ebank.mobilebanking.api.dto.BaseLoanDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.LoansDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOperationalParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptsDto;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Replies go over the wire as the server writes them (Serializer.serialize) and come back as
 * Session reads them: skip one byte, then deserialize with ArraySerialClassFinder.
 */
public class SerializerTest {

    /**
     * Flushes so every written byte reaches the array before it is copied. The cast to GeneralDto
     * holds for the reply types these tests pass in.
     */
    private static GeneralDto overTheWire(GeneralDto reply) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Serializer.serialize(reply, out);
        out.flush();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Skips the leading byte the same way Session does; without this, deserialize would start
        // one byte off.
        in.readByte();
        GeneralDto read = (GeneralDto) Serializer.deserialize(in, new ArraySerialClassFinder());
        // read() returns -1 only at the end of the stream, so this fails if deserialize leaves
        // bytes behind, for example when a nested array is read short.
        assertEquals("the whole reply is consumed", -1, in.read());
        return read;
    }

    @Test
    public void receiptsWithNestedArraysDatesAndAmountsSurvive() throws IOException {
        // The millisecond part, 123, makes the date checks fail if milliseconds are lost on the
        // way.
        Date operationDate = new Date(1700000000123L);
        ReceiptDestinationParameterDto first = new ReceiptDestinationParameterDto();
        // Non-ASCII text in an element of a nested array; the check below requires it back char
        // for char.
        first.setTitle("شماره پیگیری");
        first.setValue("123456");
        ReceiptDestinationParameterDto second = new ReceiptDestinationParameterDto();
        second.setName("payId");
        ReceiptDestinationDto destination = new ReceiptDestinationDto();
        destination.setDestination("0101-810-1234567-1");
        destination.setAmount("1250000.50");
        destination.setOperationDate(operationDate);
        destination.setParameters(new ReceiptDestinationParameterDto[]{first, second});
        ReceiptOperationalParameterDto param = new ReceiptOperationalParameterDto();
        param.setValue("42");
        ReceiptDto receipt = new ReceiptDto();
        receipt.setOperationDate(operationDate);
        // Far more digits than a double holds exactly, so the equality check below shows that
        // amounts travel as text, unchanged.
        receipt.setTotalAmount("99999999999999999.99");
        receipt.setSourceOwnerName("Ali");
        receipt.setDestinations(new ReceiptDestinationDto[]{destination});
        receipt.setParams(new ReceiptOperationalParameterDto[]{param});
        ReceiptsDto reply = new ReceiptsDto();
        reply.setSuccess(true);
        reply.setDate(operationDate);
        reply.setReceiptDtos(new ReceiptDto[]{receipt});

        ReceiptsDto read = (ReceiptsDto) overTheWire(reply);

        assertTrue(read.getSuccess());
        assertEquals(operationDate, read.getDate());
        ReceiptDto readReceipt = read.getReceiptDtos()[0];
        assertEquals(operationDate, readReceipt.getOperationDate());
        assertEquals("99999999999999999.99", readReceipt.getTotalAmount());
        // source was never set, yet it comes back as an empty string, not null; the same holds for
        // the second parameter's value below.
        assertEquals("", readReceipt.getSource());
        assertEquals("Ali", readReceipt.getSourceOwnerName());
        // ordered was never set either, and it comes back as null.
        assertNull(readReceipt.getOrdered());
        assertEquals("42", readReceipt.getParams()[0].getValue());
        ReceiptDestinationDto readDestination = readReceipt.getDestinations()[0];
        assertEquals("1250000.50", readDestination.getAmount());
        assertEquals(operationDate, readDestination.getOperationDate());
        assertEquals(2, readDestination.getParameters().length);
        assertEquals("شماره پیگیری", readDestination.getParameters()[0].getTitle());
        assertEquals("payId", readDestination.getParameters()[1].getName());
        assertEquals("", readDestination.getParameters()[1].getValue());
    }

    @Test
    public void loanElementsArriveWholeAndKeepANullStatus() throws IOException {
        BaseLoanDto unnamed = new BaseLoanDto();
        unnamed.setLoanNumber("7001");
        // The assertEquals below uses a delta of 0, so it needs the exact double back.
        unnamed.setAmount(1.5e9);
        unnamed.setCurrency("IRR");
        unnamed.setPayable(true);
        BaseLoanDto active = new BaseLoanDto();
        active.setStatus("ACTIVE");
        active.setLoanListStatus("OPEN");
        active.setDetailAvailable(true);
        LoansDto reply = new LoansDto();
        reply.setSuccess(true);
        // A boxed Long in the reply, compared with Long.valueOf(77) below.
        reply.setUserId(77L);
        reply.setLoans(new BaseLoanDto[]{unnamed, active});

        LoansDto read = (LoansDto) overTheWire(reply);

        assertEquals(Long.valueOf(77), read.getUserId());
        assertEquals(2, read.getLoans().length);
        assertEquals("7001", read.getLoans()[0].getLoanNumber());
        assertEquals(1.5e9, read.getLoans()[0].getAmount(), 0);
        // status was never set on this loan and stays null, unlike the receipt strings above,
        // which come back empty.
        assertNull(read.getLoans()[0].getStatus());
        assertTrue(read.getLoans()[0].isPayable());
        assertEquals("IRR", read.getLoans()[0].getCurrency());
        assertEquals("ACTIVE", read.getLoans()[1].getStatus());
        assertEquals("OPEN", read.getLoans()[1].getLoanListStatus());
        assertTrue(read.getLoans()[1].isDetailAvailable());
        // payable was never set on the second loan and reads false, so one element's flags do not
        // carry into the next.
        assertFalse(read.getLoans()[1].isPayable());
    }
}
