// Evaluated by WebViewActivity after each page has finished loading. A page that brings no Cordova
// bridge of its own (a remote http(s) page) gets cordova.js, which the host serves from the www dir.
(function () {
    if (window.cordova || document.getElementById('yzs_inject_cordova')) {
        return;
    }
    var script = document.createElement('script');
    script.id = 'yzs_inject_cordova';
    script.src = '/cordova.js';
    (document.head || document.documentElement).appendChild(script);
})();
