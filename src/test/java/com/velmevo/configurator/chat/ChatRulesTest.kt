/*
 * Checks the chat pipeline piece by piece without a network. SseParser turns raw text pieces into
 * events, OpenAiWire turns each data frame into a delta or a failure, and ToolCallAccumulator
 * merges tool-call fragments. ResolveStepAction picks what a step does next, RunAgenticLoop drives
 * a scripted LlmStream through tool runs to an end, and OpenAiRequestBody builds the outgoing
 * JSON. The loop tests share one helper that wires a single counting tool, one ChatCircuitBreaker
 * shared by the loop and ExecuteToolCalls, and a message-id counter. The helper then collects both
 * the emitted chunks and the TurnResult handed to the completion callback.
 */
package com.velmevo.configurator.chat

import com.google.gson.JsonParser
import com.velmevo.configurator.data.adapter.chat.GsonToolArgsParser
import com.velmevo.configurator.data.adapter.chat.OpenAiRequestBody
import com.velmevo.configurator.data.adapter.chat.OpenAiWire
import com.velmevo.configurator.data.adapter.chat.SseEvent
import com.velmevo.configurator.data.adapter.chat.SseParser
import com.velmevo.configurator.data.adapter.chat.ToolCallAccumulator
import com.velmevo.configurator.data.adapter.chat.ToolCallProtocolException
import com.velmevo.configurator.data.adapter.chat.WireChunk
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.model.chat.TokenUsage
import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolCall
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.LlmRequest
import com.velmevo.configurator.domain.port.chat.LlmStream
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.usecase.chat.BreakerVerdict
import com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker
import com.velmevo.configurator.domain.usecase.chat.ExecuteToolCalls
import com.velmevo.configurator.domain.usecase.chat.ResolveStepAction
import com.velmevo.configurator.domain.usecase.chat.RunAgenticLoop
import com.velmevo.configurator.domain.usecase.chat.StepAction
import com.velmevo.configurator.domain.usecase.chat.TurnResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the chat's jobs rest on: SSE, tool-call assembly, the agentic loop's ends, the request body. */
class ChatRulesTest {

    @Test
    fun sseParserJoinsLinesAcrossPiecesAndSeparatesEvents() {
        val parser = SseParser()
        // The pieces split a line mid-word ("da" then "ta:") and mix CRLF with LF, so the parser
        // must hold partial lines between feed calls; the final "data: tail" has no blank line
        // after it and comes out only through flush().
        val events = listOf(": keep\r\nda", "ta: {\"a\":", "1}\r\n\r\ndata: one\ndata:  two\nid: 7\n\n", "data: [DONE]\n\ndata: tail")
            .flatMap(parser::feed) + parser.flush()
        // Expected: the comment loses its colon and one leading space, the two data lines join
        // with a newline and the second keeps its extra space (" two"), the id field yields no
        // event, and a lone [DONE] payload becomes Done.
        assertEquals(
            listOf(SseEvent.Comment("keep"), SseEvent.Data("{\"a\":1}"), SseEvent.Data("one\n two"), SseEvent.Done, SseEvent.Data("tail")),
            events,
        )
        // A [DONE] inside a multi-line payload is data, and a blank line with nothing pending gives nothing.
        assertEquals(listOf(SseEvent.Data("[DONE]\nx")), SseParser().feed("\n\ndata: [DONE]\ndata: x\n\n"))
    }

    @Test
    fun toolCallsAreAssembledFromStreamDeltasByIndex() {
        // Fragments arrive out of index order: index 1 opens first with empty arguments, then
        // index 0's arguments come in two pieces, {"x" and :1}, and the second piece has no id or
        // name.
        val frames = listOf(
            """{"choices":[{"delta":{"role":"assistant","tool_calls":[{"index":1,"id":"b","function":{"name":"wait","arguments":""}}]}}]}""",
            """{"choices":[{"delta":{"tool_calls":[{"index":0,"id":"a","function":{"name":"device_getInfo","arguments":"{\"x\""}}]}}]}""",
            """{"choices":[{"delta":{"tool_calls":[{"index":0,"function":{"arguments":":1}"}}]}}]}""",
            """{"choices":[{"delta":{},"finish_reason":"tool_calls"}],"usage":{"prompt_tokens":12,"completion_tokens":3}}""",
        ).map { (OpenAiWire.parseChunk(it) as WireChunk.Delta).delta }
        val calls = ToolCallAccumulator()
        frames.flatMap { it.toolCalls }.forEach(calls::accept)
        // complete() orders calls by index rather than arrival, concatenates each call's argument
        // pieces, and turns call b's empty argument string into "{}".
        assertEquals(listOf(ToolCall("a", "device_getInfo", "{\"x\":1}"), ToolCall("b", "wait", "{}")), calls.complete())
        assertEquals(FinishReason.TOOL_CALLS, frames.last().finishReason)
        // The final frame carries an empty delta with the finish reason and a usage block; the
        // reported token counts are marked exact.
        assertEquals(TokenUsage(12, 3, exact = true), frames.last().usage)

        // A call whose name never came fails the whole set.
        val nameless = ToolCallAccumulator()
        (OpenAiWire.parseChunk("""{"choices":[{"delta":{"tool_calls":[{"index":0,"id":"c","function":{"arguments":"{}"}}]}}]}""") as WireChunk.Delta)
            .delta.toolCalls.forEach(nameless::accept)
        assertTrue(runCatching { nameless.complete() }.exceptionOrNull() is ToolCallProtocolException)

        // Errors in the stream, whatever their shape, and frames that are not JSON objects.
        assertEquals(WireChunk.Failure("quota"), OpenAiWire.parseChunk("""{"error":{"message":"quota"},"choices":[{"delta":{"content":"x"}}]}"""))
        // An error field becomes a Failure with its text whether it is an object with a message,
        // as in the frame above where it outranks the choices, or a bare string.
        assertEquals(WireChunk.Failure("busy"), OpenAiWire.parseChunk("""{"error":"busy"}"""))
        assertEquals(WireChunk.Unreadable, OpenAiWire.parseChunk("{oops"))
        // Valid JSON that is not an object, such as an array, is Unreadable just like malformed
        // text.
        assertEquals(WireChunk.Unreadable, OpenAiWire.parseChunk("[1]"))
        // reasoning_content goes to the delta's reasoning field apart from content, and an
        // explicit null finish_reason stays null.
        val reasoning = (OpenAiWire.parseChunk("""{"choices":[{"delta":{"reasoning_content":"hm","content":"hi"},"finish_reason":null}]}""") as WireChunk.Delta).delta
        assertEquals(Triple("hi", "hm", null), Triple(reasoning.content, reasoning.reasoning, reasoning.finishReason))
    }

    @Test
    fun stepActionPrefersInterruptionThenBreakerThenCalls() {
        val call = listOf(ToolCall("1", "wait", "{}"))
        val stop = BreakerVerdict(stop = true, message = "enough")
        // Interruption outranks both a stopping breaker verdict and pending calls.
        assertEquals(StepAction.Interrupted, ResolveStepAction(true, stop, call, FinishReason.TOOL_CALLS))
        // With no interruption, the breaker's stop outranks the calls.
        assertTrue(ResolveStepAction(false, stop, call, FinishReason.TOOL_CALLS) is StepAction.Stopped)
        // Tool calls run even when the finish reason is STOP: the calls list decides, not the
        // reason.
        assertEquals(StepAction.ExecuteTools(call), ResolveStepAction(false, BreakerVerdict.CONTINUE, call, FinishReason.STOP))
        // With no calls, the step ends as Done carrying the provider's finish reason unchanged.
        assertEquals(StepAction.Done(FinishReason.LENGTH), ResolveStepAction(false, BreakerVerdict.CONTINUE, emptyList(), FinishReason.LENGTH))
    }

    @Test
    fun agenticLoopRunsToolsUntilTextAndEndsOnItsStopConditions() = runBlocking {
        // Tools, then text: the tool runs between the two requests and the turn completes.
        val tool = Counting()
        // The scripted provider hands out one flow per request in order, so this turn makes
        // exactly two requests.
        var result = run(scripted(toolStep("c1"), textStep("done")), tool)
        assertEquals(1, tool.runs)
        assertEquals(StreamChunk.Completed(FinishReason.STOP, null), result.chunks.last())
        // The turn adds three messages: the assistant's tool request, the tool result tied to call
        // c1, and the final text, whose providerRequestId comes from the second step's Completed
        // chunk.
        assertEquals(listOf(Role.ASSISTANT, Role.TOOL, Role.ASSISTANT), result.turn.newMessages.map { it.role })
        assertEquals("c1", result.turn.newMessages[1].toolCallId)
        assertEquals("req-2", result.turn.newMessages[2].providerRequestId)

        // Interrupted after a step that asks for tools: the tools never run.
        val idle = Counting()
        // interrupted answers true on every check, yet the step's tool calls are never executed
        // and the turn ends with a Cancelled failure rather than Completed.
        result = run(scripted(toolStep("c1"), textStep("never")), idle, interrupted = { true })
        assertEquals(0, idle.runs)
        assertEquals(StreamChunk.Failed(ChatError.Cancelled), result.chunks.last())

        // The step ceiling: always tools, three steps, then a closing note.
        result = run(scripted(*Array(5) { toolStep("c$it") }), Counting(), maxSteps = 3)
        // Five tool steps are scripted but only three are requested; the loop ends normally, and
        // its last new message is the closing text carrying the count 3.
        assertTrue(result.turn.newMessages.last().text.contains("сделано 3 шагов"))
        assertTrue(result.chunks.last() is StreamChunk.Completed)

        // A provider error mid-step: the partial text is kept and the turn fails with it.
        val failing = scripted(flowOf(StreamChunk.Text("par"), StreamChunk.Failed(ChatError.Provider("boom"))))
        result = run(failing, Counting())
        assertEquals(StreamChunk.Failed(ChatError.Provider("boom")), result.chunks.last())
        // Only the text streamed before the failure is kept, as the single new message, and the
        // error is both the last chunk and the turn's error.
        assertEquals("par", result.turn.newMessages.single().text)
        assertEquals(ChatError.Provider("boom"), result.turn.error)

        // The same call again and again trips the breaker: the loop stops with its notice.
        val repeated = Counting()
        result = run(scripted(*Array(10) { toolStep("same") }), repeated)
        // Ten identical calls are scripted; the tool runs 4 times, then the loop stops with the
        // breaker's notice, which carries the number 5, and the turn still completes rather than
        // fails.
        assertEquals(4, repeated.runs)
        assertTrue(result.turn.newMessages.last().text.contains("5 раз подряд"))
        assertTrue(result.chunks.last() is StreamChunk.Completed)

        // A reply cut by the length limit gets the note.
        result = run(scripted(flowOf(StreamChunk.Text("long"), StreamChunk.Completed(FinishReason.LENGTH, null))), Counting())
        // A LENGTH finish keeps the cut text and appends RunAgenticLoop.LENGTH_NOTE as a separate
        // message after it.
        assertEquals(listOf("long", RunAgenticLoop.LENGTH_NOTE), result.turn.newMessages.map { it.text })
    }

    @Test
    fun requestBodyCarriesSystemPromptPartsToolCallsAndTools() {
        val image = MessagePart.Image(byteArrayOf(1, 2, 3), "image/jpeg")
        // One request covers each message shape: text with an attached file, text with an image,
        // an assistant message holding only tool calls, and a tool result; one tool definition has
        // parameters that are not valid JSON.
        val body = JsonParser.parseString(
            OpenAiRequestBody.build(
                LlmRequest(
                    model = "m",
                    systemPrompt = "be brief",
                    messages = listOf(
                        ChatMessage("u1", Role.USER, listOf(MessagePart.Text("see"), MessagePart.File("a.txt", "abc"))),
                        ChatMessage("u2", Role.USER, listOf(MessagePart.Text("pic"), image)),
                        ChatMessage("a1", Role.ASSISTANT, toolCalls = listOf(ToolCall("c1", "wait", "{\"seconds\":2}"))),
                        ChatMessage.toolResult("t1", "c1", "ok"),
                    ),
                    tools = listOf(ToolDefinition("wait", "pause"), ToolDefinition("bad", "x", "not json")),
                ),
            ),
        ).asJsonObject
        assertTrue(body["stream"].asBoolean)
        // Streaming is always requested, with usage included in the stream so the last frame can
        // carry token counts.
        assertTrue(body["stream_options"].asJsonObject["include_usage"].asBoolean)
        val messages = body["messages"].asJsonArray.map { it.asJsonObject }
        // The system prompt is sent as the first message, ahead of the conversation.
        assertEquals("system" to "be brief", messages[0]["role"].asString to messages[0]["content"].asString)
        assertEquals("see\n\n<file name=\"a.txt\">\nabc\n</file>", messages[1]["content"].asString)
        // An image turns the content into an array of parts, with the image as a base64 data URL
        // carrying its MIME type; the bytes 1, 2, 3 encode to AQID.
        val parts = messages[2]["content"].asJsonArray.map { it.asJsonObject }
        assertEquals("pic", parts[0]["text"].asString)
        assertEquals("data:image/jpeg;base64,AQID", parts[1]["image_url"].asJsonObject["url"].asString)
        // An assistant message with tool calls and no text sends content as JSON null, and the
        // call's arguments go through as the raw string.
        assertTrue(messages[3]["content"].isJsonNull)
        val call = messages[3]["tool_calls"].asJsonArray[0].asJsonObject
        assertEquals("c1" to "{\"seconds\":2}", call["id"].asString to call["function"].asJsonObject["arguments"].asString)
        assertEquals("tool" to "c1", messages[4]["role"].asString to messages[4]["tool_call_id"].asString)
        val tools = body["tools"].asJsonArray.map { it.asJsonObject["function"].asJsonObject }
        // The tool whose parameters are not JSON falls back to ToolDefinition.EMPTY_PARAMETERS,
        // and the tool given no parameters gets an object schema.
        assertEquals(JsonParser.parseString(ToolDefinition.EMPTY_PARAMETERS), tools[1]["parameters"])
        assertEquals("object", tools[0]["parameters"].asJsonObject["type"].asString)

        val bare = JsonParser.parseString(OpenAiRequestBody.build(LlmRequest("m", "p", listOf(ChatMessage.user("u", "hi"))))).asJsonObject
        // With no tools in the request, the tools key is left out entirely rather than sent empty.
        assertFalse(bare.has("tools"))
    }

    // ── helpers ──

    private class Counting : HostTool {
        /**
         * Counts how many times the loop actually executed the tool; each run succeeds with the
         * same text, so only the count varies.
         */
        var runs = 0
        override val definition = ToolDefinition("wait", "pause")
        override suspend fun execute(args: ToolArgs): ToolOutcome = ToolOutcome.ok("waited").also { runs++ }
    }

    /**
     * Pairs everything the loop emitted with the TurnResult it reported.
     */
    private class Result(val chunks: List<StreamChunk>, val turn: TurnResult)

    /**
     * A step that asks for one wait call with the given id and finishes with TOOL_CALLS under
     * request id req-1.
     */
    private fun toolStep(id: String): Flow<StreamChunk> = flowOf(
        StreamChunk.ToolCallsReady(listOf(ToolCall(id, "wait", "{}"))),
        StreamChunk.Completed(FinishReason.TOOL_CALLS, null, "req-1"),
    )

    /**
     * A step that streams text and finishes with STOP under request id req-2.
     */
    private fun textStep(text: String): Flow<StreamChunk> =
        flowOf(StreamChunk.Text(text), StreamChunk.Completed(FinishReason.STOP, null, "req-2"))

    private fun scripted(vararg steps: Flow<StreamChunk>): LlmStream = object : LlmStream {
        var next = 0
        /**
         * Each stream() call returns the next scripted flow and ignores the request; asking past
         * the last step throws.
         */
        override fun stream(request: LlmRequest): Flow<StreamChunk> = steps[next++]
    }

    private suspend fun run(
        llm: LlmStream,
        tool: HostTool,
        interrupted: () -> Boolean = { false },
        maxSteps: Int = RunAgenticLoop.MAX_STEPS,
    ): Result {
        // One breaker instance goes to both ExecuteToolCalls and the loop, so both work on the
        // same breaker state.
        val breaker = ChatCircuitBreaker()
        // Message ids come from a counter, m0, m1 and so on, in order of creation.
        var ids = 0
        val loop = RunAgenticLoop(
            llm = llm,
            tools = { listOf(tool) },
            executeTools = ExecuteToolCalls({ listOf(tool) }, GsonToolArgsParser(), breaker),
            breaker = breaker,
            newMessageId = { "m${ids++}" },
            maxSteps = maxSteps,
        )
        var turn: TurnResult? = null
        // The turn is captured from the completion callback while the flow is collected; the !!
        // below requires that callback to have fired by the time toList returns.
        val chunks = loop.run("m", "p", listOf(ChatMessage.user("u", "go")), interrupted) { turn = it }.toList()
        return Result(chunks, turn!!)
    }
}
