var data = xxxxx;
var body = [];
for (var key in data) {
    body.push(encodeURIComponent(key) + '=' + encodeURIComponent(data[key]));
}
var request = new XMLHttpRequest();
request.open('POST', 'zzzzz', true);
request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
request.onreadystatechange = function () {
    if (request.readyState === 4) {
        pyno.messageRespond(request.responseText, 'yyyyy');
    }
};
request.send(body.join('&'));
