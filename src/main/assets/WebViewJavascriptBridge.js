// The page's side of the bridge that WVJBWebViewClient carries; the app gives it to each loaded page.
// A message to the app becomes the address wvjbscheme://__WVJB_QUEUE_MESSAGE__/<message JSON>.
(function () {
    if (window.WebViewJavascriptBridge) return;
    var handlers = {}, callbacks = {}, uniqueId = 1;

    function send(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'wvjbscheme://__WVJB_QUEUE_MESSAGE__/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function () { document.documentElement.removeChild(frame); }, 0);
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, handler) { handlers[name] = handler; },
        callHandler: function (name, data, responseCallback) {
            var message = { handlerName: name, data: data };
            if (responseCallback) {
                message.callbackId = 'cb_' + (uniqueId++);
                callbacks[message.callbackId] = responseCallback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) callback(message.responseData);
            } else if (handlers[message.handlerName]) {
                handlers[message.handlerName](message.data);
            }
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
