/*
 * yzs.js: the app's bridge for a page it shows. A page that includes "yzs.js" gets this file, which loads
 * the Cordova bridge ("cordova.js" beside it; the app serves its own copy from the www folder) and
 * offers yzs.ready(fn) and yzs.exec(service, action, args) -> Promise.
 */
(function () {
    if (window.yzs) {
        return;
    }
    var current = document.currentScript;
    var base = current && current.src ? current.src.replace(/yzs\.js.*$/, '') : '';
    if (!window.cordova) {
        var script = document.createElement('script');
        script.src = base + 'cordova.js';
        (document.head || document.documentElement).appendChild(script);
    }
    window.yzs = {
        ready: function (fn) {
            document.addEventListener('deviceready', fn, false);
        },
        exec: function (service, action, args) {
            return new Promise(function (resolve, reject) {
                window.cordova.exec(resolve, reject, service, action, args || []);
            });
        }
    };
})();
