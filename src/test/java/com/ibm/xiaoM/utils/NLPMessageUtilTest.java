/*
 * Tests the static readers of NLPMessageUtil on a Result wrapping a BackMessage, built by the
 * result helper. The result code chooses the source: with code 1 the readers take values from the
 * model. With code 0 they ignore the model and give only the result message, type 1, status 0 and
 * a null list.
 */
package com.ibm.xiaoM.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.model.BackMessage;

import java.util.Arrays;

import org.junit.Test;

public class NLPMessageUtilTest {

    private static Result<BackMessage> result(int code, String message, BackMessage model) {
        Result<BackMessage> result = new Result<>();
        result.setResult(code);
        result.setMessage(message);
        result.setModel(model);
        return result;
    }

    @Test
    public void resultZeroCarriesOnlyItsMessage() {
        BackMessage model = new BackMessage();
        model.setContent("answer");
        model.setFlag(2);
        Result<BackMessage> failed = result(0, "service busy", model);
        // The model's content and flag are set but ignored, because the code is 0.
        assertThat(NLPMessageUtil.NLPLogicalMessage(failed)).isEqualTo("service busy");
        assertThat(NLPMessageUtil.NLPLogicalMessageType(failed)).isEqualTo(1);
        assertThat(NLPMessageUtil.NLPStatusMessage(failed)).isZero();
        assertThat(NLPMessageUtil.NLPRecList(failed)).isNull();
        // A missing message and a null result both give the same fixed fallback text.
        assertThat(NLPMessageUtil.NLPLogicalMessage(result(0, null, null))).isEqualTo("服务器异常");
        assertThat(NLPMessageUtil.NLPLogicalMessage(null)).isEqualTo("服务器异常");
    }

    @Test
    public void resultOneReadsTheModel() {
        BackMessage model = new BackMessage();
        model.setContent("answer");
        model.setContentType(0);
        model.setFlag(3);
        model.setRecList(Arrays.asList("q1", "q2"));
        model.setEmotion(Arrays.asList(0.1, 0.2, 0.3));
        Result<BackMessage> ok = result(1, null, model);
        assertThat(NLPMessageUtil.NLPLogicalMessage(ok)).isEqualTo("answer");
        assertThat(NLPMessageUtil.NLPLogicalMessageType(ok)).isZero();
        assertThat(NLPMessageUtil.NLPStatusMessage(ok)).isEqualTo(3);
        // The recommendation list starts with the content and then adds the model's recList in
        // order.
        assertThat(NLPMessageUtil.NLPRecList(ok)).containsExactly("answer", "q1", "q2");
        assertThat(NLPMessageUtil.NLPEmotion(ok)).containsExactly(0.1, 0.2, 0.3);
        // Lists the model never set come back null.
        assertThat(NLPMessageUtil.NLPUrlMessage(ok)).isNull();
        assertThat(NLPMessageUtil.NLPBusinessKeys(ok)).isNull();
    }

    @Test
    public void pairDropsEmptyAndUnmatchedSources() {
        BackMessage model = new BackMessage();
        // Empty strings, nulls and the "No Source matching" marker are dropped and the rest are
        // joined with a comma.
        model.setPair(Arrays.asList("a", "No Source matching", "", null, "b"));
        assertThat(NLPMessageUtil.NLPPairMessage(result(1, null, model))).isEqualTo("a,b");
        model.setPair(Arrays.asList("No Source matching"));
        // When nothing is left the result is an empty string; with code 0 it is null.
        assertThat(NLPMessageUtil.NLPPairMessage(result(1, null, model))).isEmpty();
        assertThat(NLPMessageUtil.NLPPairMessage(result(0, null, model))).isNull();
    }
}
